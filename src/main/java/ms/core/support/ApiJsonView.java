/*
 * Builds a JSON reply by collecting named fields in one map, where result, code, msg and data are
 * fixed keys and addField can add any other. toString fills a blank msg with the message
 * XmlCodeParser finds for the code, then serialises the whole map with json-lib.
 */
package ms.core.support;

import java.util.HashMap;
import java.util.Map;

import ms.core.tool.StrTool;
import ms.core.tool.XmlCodeParser;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

public class ApiJsonView {
	/**
	 * Backing store for every field; putting a key again replaces its earlier value.
	 */
	private Map<String, Object> viewMap = new HashMap<>();
	
	public ApiJsonView(){
		
	}
	
	public ApiJsonView(String result, String code, String msg, String data){
		this.setResult(result);
		this.setCode(code);
		this.setMsg(msg);
		this.setJsonData(data);
	}

	public String getResult() {
		return (String) getField("result");
	}

	public void setResult(String result) {
		this.addField("result", result);
	}
	
	/**
	 * true stores "success" and false stores "failure" under the result key.
	 */
	public void setState(boolean state) {
		if(state){
			this.setResult("success");
		}else{
			this.setResult("failure");
		}
	}

	public String getCode() {
		return (String) getField("code");
	}

	public void setCode(String code) {
		this.addField("code", code);
	}

	public String getMsg() {
		return (String) getField("msg");
	}

	public void setMsg(String msg) {
		this.addField("msg", msg);
	}

	public Object getData() {
		return this.getField("data");
	}

	/**
	 * Parses the json string into a json value and stores it as data
	 * @param jsonStr
	 */
	public void setJsonData(String jsonStr) {
		// nextValue reads one JSON value, so "{\"a\":1}" is stored as a nested JSONObject rather
		// than as a string and serialises as an object.
		Object o = new JSONTokener(jsonStr).nextValue();
		this.addField("data", o);
	}
	
	public void setData(Object data) {
		this.addField("data", data);
	}
	
	public void addField(String key, Object val){
		this.viewMap.put(key, val);
	}

	public Object getField(String key){
		return this.viewMap.get(key);
	}
	
	@Override
	public String toString(){		
		// Writes the looked-up message into the map, so a later getMsg returns it too.
		if(StrTool.isBlankStr(this.getMsg())){
			String msg = XmlCodeParser.codeOfMessage(this.getCode());
			this.setMsg(msg);
		}
		JSONObject o = JSONObject.fromObject(viewMap);
		return o.toString();
	}


	public static void main(String[] args) {
		String s = "{\"username\":\"zhang\\r\\nsan\"}";
		JSONObject c1 = JSONObject.fromObject(s);
		System.out.println(c1.toString());
	}

}
