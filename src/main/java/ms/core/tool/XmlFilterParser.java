/*
 * Loads access filters from an XML resource into a static map once, when the class is first used;
 * each filter pairs a path with the account types allowed on it. allowAccess decides whether a
 * session may reach a URL. It strips the query and fragment, reads the user id and account type
 * from SessionTool, and grants access on the first filter whose path is a prefix of the URL. Parse
 * errors are printed and leave the map empty or partly filled.
 */
package ms.core.tool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ms.core.consts.Consts;
import ms.core.support.Filter;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class XmlFilterParser {
	
    /**
     * Keyed by path, so a repeated path keeps only its last entry.
     */
    private static Map<String,Filter> mpFilter = new HashMap<String,Filter>();
    
    static
    {
        XmlFilterParser xmlParser = new XmlFilterParser();
        xmlParser.parserXml(Consts.XML_FILTER, mpFilter);
    }
    
    @SuppressWarnings("unchecked")
	private void parserXml(String fileName, Map<String, Filter> table) {
    	try {
    		InputStream in = getClass().getResourceAsStream(fileName);
    		SAXReader reader = new SAXReader();
	
    		Document doc = reader.read(in);
            Element root = doc.getRootElement();
            List<Element> items = root.elements();
            for (Element item: items) {
        		Filter filter = new Filter();
        		filter.setPath(item.attributeValue("path"));
        		filter.setAuthUtype(item.attributeValue("authUtype"));
        		table.put(filter.getPath(), filter);   
            }
            in.close(); 
       	}
    	catch (Exception e)
    	{
    		System.out.println(e.getMessage());
    	}
    }
 
    /**
     * 判断是否有访问权限
     * @param url  
     * @param sid 
     * @return boolean [true:有权限,false无权限]
     */
    public static boolean allowAccess(String url,String sid){
    	
    	// A blank URL is always allowed.
    	if(StrTool.isBlankStr(url)) return true;
    	
    	int queryPos = url.indexOf('?');
    	if(queryPos>=0) url = url.substring(0, queryPos);
    	int fragmentPos = url.indexOf('#');
    	if(fragmentPos>=0) url = url.substring(0, fragmentPos);
    	
    	int uid = SessionTool.getUid(sid);
    	String loginUid = String.format("%d", uid);
    	
    	int utype = SessionTool.getAccountType(sid);
    	// Account type 2 becomes "{2}", which is then matched as a substring of an authUtype such
    	// as "{1}{2}".
    	String loginUtype = String.format("{%d}", utype);
    	
    	Iterator<Entry<String, Filter>> iter = mpFilter.entrySet().iterator();   
    	boolean isPublic;
        while (iter.hasNext()) {   
            Map.Entry<String, Filter> m = iter.next(); 
            Filter filter = m.getValue();
            String path = filter.getPath();
            String authUtype = filter.getAuthUtype();
            // A path without the {uid} placeholder needs both a prefix match and a listed account
            // type.
            isPublic = path.indexOf("{uid}")<0;
            if(isPublic){
            	if(url.startsWith(path)&&authUtype.indexOf(loginUtype)>=0){
            		return true;
            	}
            }
            else{
            	//有权限的账户类型忽略路径中的用户编号，否则替换为当前登录用户编号
            	if(authUtype.indexOf(loginUtype)>=0){
            		// For "/user/{uid}/orders", a listed account type checks against
            		// "/user/orders". Other types check against their own id, for example
            		// "/user/15/orders", so they match only their own paths whatever their type.
            		path = path.replaceAll("\\{uid\\}/","");
            	}
            	else{
            		path = path.replaceAll("\\{uid\\}",loginUid);
            	}
            	if(url.startsWith(path)) return true;
            } 
        }   
        // Also reached for every non-blank URL when the map is empty.
        return false;
    }
}
