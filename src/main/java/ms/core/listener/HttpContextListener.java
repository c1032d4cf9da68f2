/*
 * Mirrors the servlet session lifecycle into SessionTool. Each new session id is registered on
 * creation and removed on destruction. A console trace is printed only when Consts.DEBUG is set.
 */
package ms.core.listener;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import ms.core.consts.Consts;
import ms.core.tool.SessionTool;

public class HttpContextListener implements HttpSessionListener {

	@Override
	public void sessionCreated(HttpSessionEvent event){
		String sid=event.getSession().getId();
		SessionTool.newSession(sid);
		if (Consts.DEBUG) System.out.println(Consts.APP_NAME+"=>new session,session id:"+sid);
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event){
		String sid=event.getSession().getId();
		SessionTool.delSession(sid);
		if (Consts.DEBUG) System.out.println(Consts.APP_NAME+"=>session expiry,session id:"+sid);
	}
}
