/*
 * Declares one publish step that takes the servlet request and returns an ErrInfo.
 */
package hs.plugin.publish;

import javax.servlet.http.HttpServletRequest;

import ms.core.support.ErrInfo;

public interface IPublishHelp {
    ErrInfo sysConfigPublish(HttpServletRequest request);
}
