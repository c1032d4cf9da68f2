/*
 * Starts configured background jobs when the web application starts and stops them when it ends.
 * contextInitialized reads /config/task.xml into the static xmlTask map, then launches each entry
 * whose enable attribute equals "true", ignoring case. Each launched job gets its own Timer, which
 * is collected in timers so that contextDestroyed can cancel them. Both static collections are
 * created only in contextInitialized, so contextDestroyed depends on that call having run first.
 */
package ms.core.listener;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import ms.core.support.Task;
import ms.core.tool.StrTool;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class SystemTaskListener implements ServletContextListener {
	private static List<Timer> timers=null;
	private static Map<String,Task> xmlTask=null;
	private static Logger logger=LogManager.getLogger(SystemTaskListener.class);

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		timers=new ArrayList<Timer>();
		xmlTask=new HashMap<String,Task>();		
		sce.getServletContext().log("=============initializing task...=================");
		loadTaskXML("/config/task.xml",xmlTask);
		for (Map.Entry<String,Task> mp:xmlTask.entrySet()){	
			Task tsk=mp.getValue();
			if ("true".equalsIgnoreCase(tsk.getEnable())){
				loadAutoTask(tsk,sce.getServletContext());	
			}		
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		xmlTask.clear();
		for (Timer t:timers)
			t.cancel();
		sce.getServletContext().log("task finished due to service ended.");
	}

	private void loadTaskXML(String fileName,Map<String,Task> tasks){
		try(InputStream in=this.getClass().getResourceAsStream(fileName)){
			SAXReader reader=new SAXReader();
			Document doc=reader.read(in);			
			Element root=doc.getRootElement();
			List<Element> items=root.elements();
			// Each child element of the root becomes one Task keyed by its id attribute, so a
			// later element with the same id replaces an earlier one. The interval is read through
			// strToIntDef with 1000 as the default value.
			for (Element item:items){
				Task tsk=new Task();
				tsk.setId(item.attributeValue("id"));
				tsk.setClassName(item.attributeValue("className"));
				tsk.setDescription(item.attributeValue("desc"));
				tsk.setInterval(StrTool.strToIntDef(item.attributeValue("interval"),1000));
				tsk.setEnable(item.attributeValue("enable"));
				tasks.put(tsk.getId(), tsk);
			}
		}catch(Exception ee){
			logger.error(ee,ee);
		}
	}


	@SuppressWarnings("unchecked")
	private void loadAutoTask(Task cfgTsk,ServletContext sce){
		try{
			// The configured class must be a TimerTask with a public constructor taking
			// ServletContext. If the lookup, construction or cast fails, the error is logged and
			// only this task is skipped.
			Class<?> cls=Class.forName(cfgTsk.getClassName());
			Constructor<?> cons=cls.getConstructor(ServletContext.class);
			TimerTask tmTsk=(TimerTask)cons.newInstance(sce);
			// A daemon timer cannot keep the JVM alive. Scheduling from new Date() runs the first
			// execution at once, then repeats with interval milliseconds between runs; for
			// example, 60000 gives about one run a minute.
			Timer timer=new Timer(true);			
			timer.schedule(tmTsk, new Date(), cfgTsk.getInterval());		
			timers.add(timer);
		}catch(Exception ee){
			logger.error(ee,ee);
		}		
	}
}
