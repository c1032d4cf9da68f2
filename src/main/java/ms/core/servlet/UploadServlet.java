/*
 * Accepts multipart file uploads for a session with a positive uid and stores them under the
 * static directory with generated names. doPost parses every item through a disk-backed factory,
 * then uses the "upname" field to pick the UploadParam and the "p" field to build the argument
 * JSON. All files are verified before any is saved, so a failed check stores none. The saved keys
 * and URLs go to XmlUploadParser.handleUploadedFile, whose result becomes the response.
 */
package ms.core.servlet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ms.core.consts.Consts;
import ms.core.db.ConnectionContext;
import ms.core.support.UploadParam;
import ms.core.tool.CookieTool;
import ms.core.tool.JsonTool;
import ms.core.tool.ResponseTool;
import ms.core.tool.SessionTool;
import ms.core.tool.StrTool;
import ms.core.tool.SysTool;
import ms.core.tool.XmlCodeParser;
import ms.core.tool.XmlUploadParser;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UploadServlet extends HttpServlet {
	private static final long serialVersionUID = 1000L;
	private static Logger logger = LogManager.getLogger(UploadServlet.class);

	@Override
	public void destroy() {
		super.destroy();
	}

	@SuppressWarnings("unchecked")
	private List<FileItem> getUploadFileItems(ServletFileUpload up, HttpServletRequest request) {
		List<FileItem> rets = null;
		try{
			rets = (List<FileItem>) up.parseRequest(request);
		} catch (Exception e) {
			logger.error(e, e);
		}
		return rets;
	}

	/**
	 * Field names are lower-cased before comparison, so "UpName" matches key "upname"; the first
	 * match is read as UTF-8, and null comes back when nothing matches or reading fails.
	 */
	private String getParameter(List<FileItem> list, String key) {
		String ret = null;
		try{
			for(FileItem item: list) {
				if(item.getFieldName().toLowerCase().equals(key)) {
					ret = item.getString("UTF-8");
					break;
				}
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
		return ret;
	}

	/**
	 * Returns the first failing code in list order, or S000; only file items with a non-blank name
	 * are checked and counted. The extension, dot included and lower-cased, must be in the
	 * filters: "dir/Photo.JPG" gives ".jpg". A maximum size of 200 allows 204800 bytes. The count
	 * is checked after the loop, so S106 or S105 wins over S104.
	 */
	private String verifyUploadFileItems(UploadParam p, List<FileItem> list) {
		int i = 0;
		for(FileItem item : list) {
			if(item.isFormField()) continue;
			String filename = item.getName();
			if(StrTool.isBlankStr(filename)) continue;
			filename = filename.substring(filename.lastIndexOf("/") + 1);
			if(filename.lastIndexOf(".") < 0) return "S106";
			String fileExtName = filename.substring(filename.lastIndexOf(".")).toLowerCase();
			if(!p.getFilters().contains(fileExtName)) return "S106";
			if(item.getSize() > p.getFileMaxSize() * 1024) return "S105";
			i++;
		}
		if(p.getMaxNum() < i) return "S104";
		return "S000";
	}

	/**
	 * The session uid is added unless the account type, written as "{2}" for type 2, appears in
	 * authUtype; listed types keep a uid given in p. A p without uid always gets the session uid,
	 * and blank p starts as {}.
	 */
	private String filterAuthUser(UploadParam param, String p, String sid) {
		if(StrTool.isBlankStr(p)) p = "{}";
		String authUType = param.getAuthUtype();
		if(StrTool.isBlankStr(authUType)) {
			p = JsonTool.addNode(p, "uid", SessionTool.getUid(sid));
		} else {
			int utype = SessionTool.getAccountType(sid);
			String loginUtype = String.format("{%d}", utype);
			if(authUType.indexOf(loginUtype) < 0) p = JsonTool.addNode(p, "uid", SessionTool.getUid(sid));
		}
		if(!JsonTool.keyInJson(p, "uid")) p = JsonTool.addNode(p, "uid", SessionTool.getUid(sid));
		return p;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		boolean isMultipart = ServletFileUpload.isMultipartContent(request);
		if(!isMultipart){
			ResponseTool.doResponseText(response, request, 400, XmlCodeParser.formatResultTips(false, "S102"));
			return;
		}
		String sid = CookieTool.getSessionId(request);
		if(SessionTool.getUid(sid) < 1){
			ResponseTool.doResponseText(response, request, 403, XmlCodeParser.formatResultTips(false, "S302"));
			return;
		}
		String tempPath = getServletContext().getRealPath("/WEB-INF/temp");
		SysTool.dirExists(tempPath, true);
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// Items up to 102400 bytes stay in memory; larger ones are written to WEB-INF/temp while
		// parsing.
		factory.setSizeThreshold(100 * 1024);
		File tmpFile = new File(tempPath);
		factory.setRepository(tmpFile);
		ServletFileUpload upload = new ServletFileUpload(factory);
		upload.setHeaderEncoding("UTF-8");
		upload.setProgressListener(new ProgressListener() {
			public void update(long pBytesRead, long pContentLength, int pItemIndex) {
			}
		});
		// 解析前限制请求大小，超过所有上传类型中最大允许总量的请求不写入磁盘
		upload.setSizeMax(XmlUploadParser.getMaxRequestSize());

		List<FileItem> list = getUploadFileItems(upload, request);
		if(list == null || list.size() < 1) {
			ResponseTool.doResponseText(response, request, 400, XmlCodeParser.formatResultTips(false, "S005"));
			return;
		}
		String upname = getParameter(list, "upname");
		UploadParam up = XmlUploadParser.getUploadParam(upname);
		if(up == null) {
			ResponseTool.doResponseText(response, request, 404, XmlCodeParser.formatResultTips(false, "S101"));
			return;
		}
		String p = getParameter(list, "p");
		p = filterAuthUser(up, p, sid);
		int uid = JsonTool.getIntValue(p, "uid", -1);
		// A save path with a {uid} placeholder needs a positive uid, since it becomes a directory
		// name.
		if(uid < 1 && up.getSavePath().indexOf("{uid}") >= 0){
			ResponseTool.doResponseText(response, request, 400, XmlCodeParser.formatResultTips(false, "S005"));
			return;
		}
		upload.setFileSizeMax(1024 * up.getFileMaxSize());
		upload.setSizeMax(1024 * up.getFileMaxSize() * up.getMaxNum());
		String code = verifyUploadFileItems(up, list);
		if(!code.equals("S000")) {
			// Verification failures are answered with status 200 and the failing code.
			ResponseTool.doResponseText(response, request, 200, XmlCodeParser.formatResultTips(false, code));
			return;
		}
		String uploadedFiles = "[]";
		try {
			String relatePath = up.getSavePath();
			// For example "avatar/{uid}" with uid 42 becomes "avatar/42".
			relatePath = relatePath.replaceAll("\\{uid\\}", String.format("%d", uid));
			String savePath = Consts.STATIC_PATH + "/" + relatePath;
			SysTool.dirExists(savePath, true);
			for(FileItem item : list) {
				if(item.isFormField()) continue;
				String field = item.getFieldName();
				String filename = item.getName();
				if(StrTool.isBlankStr(filename)) continue;
				filename = filename.substring(filename.lastIndexOf("/") + 1);
				// Verification required a dot in every non-blank file name, so lastIndexOf cannot
				// return -1 here.
				String fileExtName = filename.substring(filename.lastIndexOf(".")).toLowerCase();
				// Only the extension of the client's file name reaches the stored name; the rest
				// is a generated UUID.
				String saveFilename = String.format("%s%s", SysTool.makeUUID(""), fileExtName);
				try(InputStream in = item.getInputStream(); FileOutputStream out = new FileOutputStream(savePath + "/" + saveFilename)) {
					byte buffer[] = new byte[1024];
					int len = 0;
					while((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
				}
				// Frees the item's temporary storage once its content has been copied.
				item.delete();
				// The file is written under Consts.STATIC_PATH, but its URL is built from
				// Consts.STATIC_CONTEXT with the same relative path and name.
				String row = String.format("{\"key\":\"%s\",\"url\":\"%s\"}", field, Consts.STATIC_CONTEXT + relatePath + "/" + saveFilename);
				uploadedFiles = JsonTool.addRowToArray(uploadedFiles, row);
			}
			System.out.println("附件信息=>" + uploadedFiles);
			ResponseTool.doResponseText(response, request, 200, XmlUploadParser.handleUploadedFile(up, sid, p, uploadedFiles));
		} catch (Exception e) {
			logger.error(e, e);
			ResponseTool.doResponseText(response, request, 500, XmlCodeParser.formatResultTips(false, "S002"));
		} finally {
			// Runs whether saving succeeds or fails; the earlier returns skip it.
			ConnectionContext.closeAllConnection();
		}
	}

	public void init() throws ServletException {}

}
