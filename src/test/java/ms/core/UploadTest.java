/*
 * Posts multipart forms to the /upload servlet through a Browser session and checks the JSON
 * answer, the saved file under Consts.STATIC_PATH, and what the handler changed: the user's
 * photoUrl or a site image served by webInfo. The upload helper turns name and bytes pairs into
 * file parts beside the upname and optional p text fields. The site image test restores the images
 * parameter in a finally block. The refusals test covers login, form type, upload name, extension,
 * size and file count, with their HTTP statuses and codes.
 */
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

/** UploadServlet saves the files of a configured upname under staticPath; the user photo and site images handlers follow. */
public class UploadTest extends WebTestBase {

	/** Each file goes in the form field named as its file name without the extension. */
	private static Answer upload(Browser b, String upname, String p, Object... files) throws Exception {
		// files alternates a file name and its bytes, so i steps by 2; the regex strips from the
		// first dot, so me.jpg goes in field me and photo keeps its name.
		MultipartEntityBuilder form = MultipartEntityBuilder.create().addTextBody("upname", upname);
		if (p != null) form.addTextBody("p", p);
		for (int i = 0; i < files.length; i += 2) {
			String name = (String) files[i];
			form.addBinaryBody(name.replaceAll("\\..*$", ""), (byte[]) files[i + 1], ContentType.DEFAULT_BINARY, name);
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
		Answer a = upload(b, "userPhoto", null, "me.jpg", jpeg);
		assertEquals(a.toString(), "S000", a.code());
		// files is a JSON array inside data, and row 0 is the single uploaded file.
		String url = JsonTool.getArrayRowStrValue(JsonTool.getStrValue(a.data(), "files", null), 0, "url", null);
		String uid = b.core("getSelf", null).data("userId");
		// The URL lies under the photo directory of the uploading user's id and keeps the .jpg
		// extension.
		assertTrue(url, url.startsWith(Consts.STATIC_CONTEXT + "photo/" + uid + "/") && url.endsWith(".jpg"));
		assertEquals(url, b.core("getSelf", null).data("photoUrl"));
		// Replacing the STATIC_CONTEXT prefix of the URL with STATIC_PATH gives the file on disk;
		// its length equals the 7 bytes sent.
		File saved = new File(Consts.STATIC_PATH + "/" + url.substring(Consts.STATIC_CONTEXT.length()));
		assertEquals(jpeg.length, saved.length());
	}

	@Test
	public void siteImageReplacesTheImagesRowOfItsKey() throws Exception {
		Browser admin = admin();
		int id = JsonTool.getArrayRowIntValue(admin.core("queryParam", "{\"pcode\":\"images\"}").data(), 0, "id", -1);
		// The current images value is saved here for the finally block to restore.
		String images = admin.core("getParam", "{\"id\":" + id + "}").data("pvalue");
		byte[] ico = { 0, 0, 1, 0, 1, 0 };
		try {
			// With tid 1 the upload replaces the image that webInfo returns as ico.
			Answer a = upload(admin, "siteImages", "{\"tid\":1}", "ico.ico", ico);
			assertEquals(a.toString(), "S000", a.code());
			String url = JsonTool.getArrayRowStrValue(JsonTool.getStrValue(a.data(), "files", null), 0, "url", null);
			assertTrue(url, url.startsWith(Consts.STATIC_CONTEXT + "public/") && url.endsWith(".ico"));
			assertEquals(ico.length, new File(Consts.STATIC_PATH + "/" + url.substring(Consts.STATIC_CONTEXT.length())).length());
			assertEquals(url, new Browser().core("webInfo", null).data("ico"));
			// tid 5 is refused with S103 and result failure, and neither ico nor homeHeadLogo
			// changes.
			Answer none = upload(admin, "siteImages", "{\"tid\":5}", "ico.ico", ico);
			assertEquals("S103", none.code());
			assertEquals("failure", none.result());
			assertEquals(url, new Browser().core("webInfo", null).data("ico"));
			assertEquals("/static/public/home-logo.png", new Browser().core("webInfo", null).data("homeHeadLogo"));
		} finally {
			// addNode adds the saved value as the pvalue node of the modParam parameters.
			admin.core("modParam", JsonTool.addNode("{\"id\":" + id + "}", "pvalue", images));
		}
		// After the restore, webInfo returns the default favicon again.
		assertEquals("/static/public/favicon.ico", new Browser().core("webInfo", null).data("ico"));
	}

	@Test
	public void refusals() throws Exception {
		byte[] small = { 1, 2, 3 };
		// Without a login the upload is refused with HTTP 403 and S302.
		Answer guest = upload(new Browser(), "userPhoto", null, "a.jpg", small);
		assertEquals(403, guest.status);
		assertEquals("S302", guest.code());
		Browser b = admin();
		HttpPost plain = new HttpPost(base + "/upload");
		// A URL-encoded body instead of multipart is answered with 400 and S102.
		plain.setEntity(new StringEntity("upname=userPhoto", ContentType.APPLICATION_FORM_URLENCODED));
		Answer form = b.send(plain);
		assertEquals(400, form.status);
		assertEquals("S102", form.code());
		// An unknown upname answers 404 and S101.
		Answer unknown = upload(b, "noSuchUpload", null, "a.jpg", small);
		assertEquals(404, unknown.status);
		assertEquals("S101", unknown.code());
		// The .exe extension and a name with no extension both give S106; 1024 * 1024 + 1 =
		// 1048577 bytes gives S105, and two files give S104.
		assertEquals("S106", upload(b, "userPhoto", null, "a.exe", small).code());
		assertEquals("S105", upload(b, "userPhoto", null, "a.jpg", new byte[1024 * 1024 + 1]).code());
		assertEquals("S104", upload(b, "userPhoto", null, "a.jpg", small, "b.png", small).code());
		assertEquals("S106", upload(b, "userPhoto", null, "photo", small).code());
		// a request past every upload type's total is refused before it is stored
		Answer huge = upload(b, "userPhoto", null, "a.jpg", new byte[5 * 1024 * 1024]);
		assertEquals(400, huge.status);
		assertEquals("S005", huge.code());
	}
}
