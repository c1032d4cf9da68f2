package ms.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.Test;

import ms.core.consts.Consts;
import ms.core.tool.JsonTool;

/** J15: UploadServlet saves the files of a configured upname under staticPath; the user photo handler follows. */
public class UploadTest extends WebTestBase {

	private static Answer upload(Browser b, String upname, Object... files) throws Exception {
		MultipartEntityBuilder form = MultipartEntityBuilder.create().addTextBody("upname", upname);
		for (int i = 0; i < files.length; i += 2) {
			form.addBinaryBody("file" + i, (byte[]) files[i + 1], ContentType.DEFAULT_BINARY, (String) files[i]);
		}
		HttpPost post = new HttpPost(base + "/upload");
		post.setEntity(form.build());
		return b.send(post);
	}

	@Test
	public void userPhotoIsSavedAndBecomesThePhotoUrl() throws Exception {
		Browser admin = admin();
		String uname = unique("up");
		newUser(admin, uname, "pass1234");
		Browser b = new Browser();
		b.login(uname, "pass1234");
		byte[] jpeg = { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3 };
		Answer a = upload(b, "userPhoto", "me.jpg", jpeg);
		assertEquals(a.toString(), "S000", a.code());
		String url = JsonTool.getArrayRowStrValue(JsonTool.getStrValue(a.data(), "files", null), 0, "url", null);
		String uid = b.core("getSelf", null).data("userId");
		assertTrue(url, url.startsWith(Consts.STATIC_CONTEXT + "photo/" + uid + "/") && url.endsWith(".jpg"));
		assertEquals(url, b.core("getSelf", null).data("photoUrl"));
		File saved = new File(Consts.STATIC_PATH + "/" + url.substring(Consts.STATIC_CONTEXT.length()));
		assertEquals(jpeg.length, saved.length());
	}

	@Test
	public void refusals() throws Exception {
		byte[] small = { 1, 2, 3 };
		Answer guest = upload(new Browser(), "userPhoto", "a.jpg", small);
		assertEquals(403, guest.status);
		assertEquals("S302", guest.code());
		Browser b = admin();
		HttpPost plain = new HttpPost(base + "/upload");
		plain.setEntity(new StringEntity("upname=userPhoto", ContentType.APPLICATION_FORM_URLENCODED));
		Answer form = b.send(plain);
		assertEquals(400, form.status);
		assertEquals("S102", form.code());
		Answer unknown = upload(b, "noSuchUpload", "a.jpg", small);
		assertEquals(404, unknown.status);
		assertEquals("S101", unknown.code());
		assertEquals("S106", upload(b, "userPhoto", "a.exe", small).code());
		assertEquals("S105", upload(b, "userPhoto", "a.jpg", new byte[1024 * 1024 + 1]).code());
		assertEquals("S104", upload(b, "userPhoto", "a.jpg", small, "b.png", small).code());
	}
}
