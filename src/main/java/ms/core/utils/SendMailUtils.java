/*
 * Sends one email built from a named notification template and logs the attempt. sendMail loads
 * the template, then mail server settings from system parameters, appends every system parameter
 * to the tag list, replaces label patterns in title and body, sends through MailTool and stores a
 * notification record. If either of the first two steps fails, it returns at once with the error
 * code kept here and its message from XmlCodeParser, and no mail or record is made. The static
 * sendEMail creates and disposes an instance per call.
 */
package ms.core.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import ms.core.bean.SysLabelBean;
import ms.core.bean.SysNotifyRecordBean;
import ms.core.bean.SysNotifyTemplateBean;
import ms.core.bean.SysParamBean;
import ms.core.bean.SysUserBean;
import ms.core.object.CObject;
import ms.core.support.MailMsg;
import ms.core.support.MailParam;
import ms.core.support.MailSendResult;
import ms.core.tool.MailTool;
import ms.core.tool.StrTool;
import ms.core.tool.SysTool;
import ms.core.tool.XmlCodeParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 按通知模板发送邮件
 */
public class SendMailUtils extends CObject {

  private SysNotifyTemplateBean getNotifyTemplate(String tempName) {
    SysNotifyTemplateUtils utls = new SysNotifyTemplateUtils();
    SysNotifyTemplateBean ret = utls.getNotifyTemplate(tempName);
    // The error code is copied before dispose so sendMail can still report it when the template is
    // null.
    setErrCode(utls.getErrCode());
    utls.dispose();
    return ret;
  }

  private MailParam getMailParam() {
    SysParamUtils utls = new SysParamUtils();
    List<SysParamBean> rets = utls.querySysParam(null, 2, -1);
    String err = utls.getErrCode();
    setErrCode(err);
    utls.dispose();
    if (!err.equals("S000")) {
      return null;
    }
    // Fewer than four rows of this parameter type give S008; four or more rows still pass only if
    // the blank check below also holds.
    if (rets.size() < 4) {
      setErrCode("S008");
      return null;
    }
    MailParam ret = new MailParam();
    for (SysParamBean param : rets) {
      if ("mailHost".equalsIgnoreCase(param.getPcode())) {
        ret.setMailHost(param.getPvalue());
      }
      if ("mailConnectTimeout".equalsIgnoreCase(param.getPcode())) {
        // Unparsable numbers fall back to defaults: for example mailSmtpTimeout "abc" gives 5000
        // and mailPort "x" gives 25.
        ret.setConnectTimeout(StrTool.strToIntDef(param.getPvalue(), 10000));
      }
      if ("mailSmtpTimeout".equalsIgnoreCase(param.getPcode())) {
        ret.setSendTimeout(StrTool.strToIntDef(param.getPvalue(), 5000));
      }
      if ("mailAccount".equalsIgnoreCase(param.getPcode())) {
        ret.setSender(param.getPvalue());
      }
      // The password code is matched with exact case, while every other code here ignores case.
      if ("mailPassword".equals(param.getPcode())) {
        ret.setPassword(param.getPvalue());
      }
      if ("mailPort".equalsIgnoreCase(param.getPcode())) {
        ret.setPort(StrTool.strToIntDef(param.getPvalue(), 25));
      }
    }
    // A value that parses but is zero or negative also falls back, so "0" becomes 10000 or 5000;
    // the port gets no such check.
    if (ret.getConnectTimeout() <= 0) {
      ret.setConnectTimeout(10000);
    }
    if (ret.getSendTimeout() <= 0) {
      ret.setSendTimeout(5000);
    }
    if (StrTool.isBlankStr(ret.getMailHost()) || StrTool.isBlankStr(ret.getSender())
            || StrTool.isBlankStr(ret.getPassword())) {
      setErrCode("S008");
      return null;
    }
    return ret;
  }

  private int loadSysParam(List<NameValuePair> tags) {
    SysParamUtils utls = new SysParamUtils();
    // Every system parameter, not only the mail ones, becomes a tag named by its code; sendMail
    // does not use the returned count.
    List<SysParamBean> params = utls.querySysParam(null, -1, -1);
    utls.dispose();
    for (SysParamBean obj : params) {
      tags.add(new BasicNameValuePair(obj.getPcode(), obj.getPvalue()));
    }
    return params.size();
  }

  private List<SysLabelBean> getSysLabel() {
    SysLabelUtils utls = new SysLabelUtils();
    List<SysLabelBean> rets = utls.querySysLabel();
    setErrCode(utls.getErrCode());
    utls.dispose();
    return rets;
  }

  /**
   * The label tag is used as a regular expression and the value is put in literally. Tags are
   * applied in list order, and only the first label with a given name is used. Once a tag's text
   * is replaced it is gone, so a caller tag overrides a system parameter of the same name.
   */
  private String replaceMailTag(String content, List<NameValuePair> tags) {
    // Labels are read on each call, so one mail triggers two label queries, one for the title and
    // one for the body.
    List<SysLabelBean> labels = getSysLabel();
    for (NameValuePair tag : tags) {
      for (int i = 0; i < labels.size(); i++) {
        if (tag.getName().equals(labels.get(i).getName())) {
          // quoteReplacement keeps a $ or backslash in the value from being read as a group
          // reference.
          content = content.replaceAll(labels.get(i).getTag(), Matcher.quoteReplacement(tag.getValue()));
          break;
        }
      }
    }
    return content;
  }

  private int addSysNotifyRecord(String temp, String title, String content, String sender, String receiver,
          boolean sendOK) {
    SysNotifyRecordBean rd = new SysNotifyRecordBean();
    rd.setTitle(title);
    rd.setContent(content);
    rd.setMsgType(0);
    rd.setReceiver(receiver);
    rd.setSender(sender);
    rd.setSendTime(new Date());
    // State 1 marks a sent mail and 0 a failed one; the record's message type is fixed at 0.
    if (sendOK) {
      rd.setState(1);
    } else {
      rd.setState(0);
    }
    SysNotifyRecordUtils utls = new SysNotifyRecordUtils();
    int ret = utls.newSysNotifyRecord(rd);
    utls.dispose();
    return ret;
  }

  private MailSendResult sendMail(String tempName, String receiver, List<NameValuePair> tags) {
    MailSendResult ret = new MailSendResult();
    SysNotifyTemplateBean temp = getNotifyTemplate(tempName);
    if (temp == null) {
      ret.setMcode(getErrCode());
      ret.setMmsg(XmlCodeParser.codeOfMessage(ret.getMcode()));
      return ret;
    }
    MailParam mailParam = getMailParam();
    if (mailParam == null) {
      ret.setMcode(getErrCode());
      ret.setMmsg(XmlCodeParser.codeOfMessage(ret.getMcode()));
      return ret;
    }
    // System parameters are appended after the caller's tags and the receiver tag, so the caller's
    // list grows with every send.
    loadSysParam(tags);
    MailMsg mail = new MailMsg();
    String subject = replaceMailTag(temp.getTitle(), tags);
    String message = replaceMailTag(temp.getContent(), tags);
    mail.setAuth(true);
    mail.setHost(mailParam.getMailHost());
    mail.setPort(mailParam.getPort());
    mail.setConnectTimeout(mailParam.getConnectTimeout());
    mail.setSendTimeout(mailParam.getSendTimeout());
    mail.setSender(mailParam.getSender());
    mail.setPassword(mailParam.getPassword());
    mail.setSubject(subject);
    mail.setMessage(message);
    mail.setReceiver(receiver);
    boolean sendOK = MailTool.sendMail(mail);
    if (sendOK) {
      ret.setMcode("S000");
      ret.setMmsg(temp.getTitle() + " 发送至:" + receiver + "成功！");
    } else {
      ret.setMcode("S009");
      ret.setMmsg(temp.getTitle() + " 发送至:" + receiver + " 失败！");
    }
    // The record keeps the tag-replaced body but the template's own title, and it is written for a
    // failed send as well as a successful one.
    addSysNotifyRecord(temp.getTempName(), temp.getTitle(), message, mail.getSender(), mail.getReceiver(), sendOK);

    return ret;
  }

  /**
   * 发送notifyTemplate中的邮件模板，tags数组至少0条信息
   *
   * @param tempName
   * @param receiver
   * @param tags
   * @return
   */
  public static MailSendResult sendEMail(String tempName, String receiver, List<NameValuePair> tags) {
    // The caller's list gains a receiver tag here, so it must be mutable; reusing one list for
    // several sends leaves older receiver tags first, and those win on replacement.
    tags.add(new BasicNameValuePair("receiver", receiver));
    SendMailUtils utls = new SendMailUtils();
    MailSendResult ret = utls.sendMail(tempName, receiver, tags);
    utls.dispose();
    return ret;
  }

  public static void main(String[] args) {
    SysUserBean user = new SysUserBean();
    user.setUserId(33);
    user.setEmail("user@mail.example");
    List<NameValuePair> tags = new ArrayList<>();
    String randcode = SysTool.makeUUID("");
    tags.add(new BasicNameValuePair("uid", "33"));
    tags.add(new BasicNameValuePair("nick", "测试用户"));
    tags.add(new BasicNameValuePair("weburl", "http://127.0.0.1:8080"));
    tags.add(new BasicNameValuePair("webname", "示例站点"));
    tags.add(new BasicNameValuePair("code", randcode));
    MailSendResult ret = sendEMail("findPassword", user.getEmail(), tags);
    System.out.println(ret.getMmsg());
    if ("S000".equals(ret.getMcode())) {
      // The pattern keeps the first and last characters of the local part with four asterisks
      // between, so a four-letter name like "user" becomes "u****r" before the domain.
      String email = user.getEmail().replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4");
      System.out.println(email);
    }
  }

}
