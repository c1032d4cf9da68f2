-- Tables and seed rows of the database pallas; db/setup.sh loads this file anew on each run.
SET NAMES utf8mb4;

DROP TABLE IF EXISTS sys_user, sys_role, sys_func, sys_param, sys_label, sys_login, sys_visit, sys_runtime,
	sys_notify_template, sys_notify_record, dic_area, dic_const, dic_field, dic_table, c3p0testtable, users;

CREATE TABLE sys_user (
	id INT AUTO_INCREMENT PRIMARY KEY,
	userId INT NOT NULL,
	userName VARCHAR(64) NOT NULL UNIQUE,
	password VARCHAR(64),
	salt VARCHAR(64),
	nick VARCHAR(64),
	email VARCHAR(128),
	mobile VARCHAR(32),
	utype INT NOT NULL DEFAULT 0,
	state INT NOT NULL DEFAULT 1,
	roles VARCHAR(2000),
	photoUrl VARCHAR(255),
	randcode VARCHAR(64),
	visitIp VARCHAR(64),
	visitTime DATETIME,
	createTime DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_role (
	id INT AUTO_INCREMENT PRIMARY KEY,
	roleName VARCHAR(64) NOT NULL UNIQUE,
	roleCName VARCHAR(64),
	funcs TEXT,
	funcExt TEXT,
	remark VARCHAR(255),
	createTime DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_func (
	id INT AUTO_INCREMENT PRIMARY KEY,
	code VARCHAR(32) NOT NULL,
	name VARCHAR(64),
	funcs TEXT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_param (
	id INT AUTO_INCREMENT PRIMARY KEY,
	pcode VARCHAR(64) NOT NULL UNIQUE,
	pname VARCHAR(64),
	pvalue TEXT,
	ptype SMALLINT NOT NULL DEFAULT 0,
	ctl INT NOT NULL DEFAULT 0,
	remark VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_label (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(64) NOT NULL,
	tag VARCHAR(64) NOT NULL,
	remark VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_login (
	id INT AUTO_INCREMENT PRIMARY KEY,
	userId INT,
	userName VARCHAR(64),
	userNick VARCHAR(64),
	loginIp VARCHAR(64),
	loginArea VARCHAR(128),
	source VARCHAR(64),
	loginTime DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_visit (
	id INT AUTO_INCREMENT PRIMARY KEY,
	module VARCHAR(128),
	event VARCHAR(255),
	visitor VARCHAR(64),
	vtype INT,
	visitIp VARCHAR(64),
	visitTime DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_runtime (
	id INT AUTO_INCREMENT PRIMARY KEY,
	module VARCHAR(128),
	event TEXT,
	logtime DATETIME
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_notify_template (
	id INT AUTO_INCREMENT PRIMARY KEY,
	tempName VARCHAR(64) NOT NULL UNIQUE,
	msgType INT NOT NULL DEFAULT 0,
	title VARCHAR(255),
	content TEXT,
	type INT NOT NULL DEFAULT 1,
	state INT NOT NULL DEFAULT 1
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_notify_record (
	id INT AUTO_INCREMENT PRIMARY KEY,
	msgType INT,
	sender VARCHAR(128),
	receiver VARCHAR(255),
	title VARCHAR(255),
	content TEXT,
	sendTime DATETIME,
	state INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE dic_area (
	id INT AUTO_INCREMENT PRIMARY KEY,
	areaCode VARCHAR(12) NOT NULL UNIQUE,
	areaName VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE dic_const (
	id INT AUTO_INCREMENT PRIMARY KEY,
	code VARCHAR(16) NOT NULL,
	name VARCHAR(32) NOT NULL,
	constId INT NOT NULL,
	constValue VARCHAR(64)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE dic_table (
	id INT AUTO_INCREMENT PRIMARY KEY,
	itype INT NOT NULL DEFAULT 0,
	code VARCHAR(16) NOT NULL,
	name VARCHAR(64),
	remark VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE dic_field (
	id INT AUTO_INCREMENT PRIMARY KEY,
	code VARCHAR(16) NOT NULL,
	name VARCHAR(64),
	cname VARCHAR(64),
	sname VARCHAR(64),
	ftype VARCHAR(16),
	uiCtl VARCHAR(16),
	format VARCHAR(32),
	width INT,
	color VARCHAR(16),
	display TINYINT(4),
	ctrl SMALLINT,
	showId INT
) DEFAULT CHARSET=utf8mb4;

-- ConnectionHelper.isUsable queries it to test a pooled connection
CREATE TABLE c3p0testtable (a CHAR(1));

-- filled by DbUtilsDrv.main
CREATE TABLE users (
	uid INT,
	uname VARCHAR(32)
) DEFAULT CHARSET=utf8mb4;

-- menu: a group without funcs stays while a later group under its code has items
INSERT INTO sys_func(code, name, funcs) VALUES
('01', '系统管理', NULL),
('0101', '用户与权限', '[{"id":"010101","name":"用户管理"},{"id":"010102","name":"角色管理"},{"id":"010103","name":"系统功能"}]'),
('0102', '系统设置', '[{"id":"010201","name":"系统参数"},{"id":"010202","name":"系统标签"},{"id":"010203","name":"数据字典"},{"id":"010204","name":"通知模板"}]'),
('0103', '系统日志', '[{"id":"010301","name":"运行日志"},{"id":"010302","name":"访问日志"},{"id":"010303","name":"登录日志"},{"id":"010304","name":"通知记录"}]');

INSERT INTO sys_role(roleName, roleCName, funcs, funcExt, remark, createTime) VALUES
('admin', '系统管理员', '[{"id":"010101"},{"id":"010102"},{"id":"010103"},{"id":"010201"},{"id":"010202"},{"id":"010203"},{"id":"010204"},{"id":"010301"},{"id":"010302"},{"id":"010303"},{"id":"010304"}]', '', '拥有全部功能', NOW());

-- admin / admin123, stored as EncryptTool.encodePassword(password, salt)
INSERT INTO sys_user(userId, userName, password, salt, nick, email, mobile, utype, state, roles, createTime) VALUES
(1, 'admin', '8d1553b595bb7f7d22526744f3e472db7d98cfa2', '6f1c3a9e0b7d4e2a8c5f1b3d7e9a0c2e', '管理员', 'admin@mail.example', NULL, 0, 1, '[{"id":"admin"}]', NOW());

INSERT INTO sys_param(pcode, pname, pvalue, ptype, ctl, remark) VALUES
('sysName', '系统名称', 'pallas', 0, 1, NULL),
('sysVersion', '系统版本', '1.0', 0, 0, NULL),
('webname', '网站名称', 'pallas', 1, 1, NULL),
('weburl', '网站地址', 'http://127.0.0.1:8080', 1, 1, NULL),
('images', '网站图片', '[{"tid":1,"list":[{"key":"ico","url":"/static/public/favicon.ico"}]},{"tid":2,"list":[{"key":"homeHeadLogo","url":"/static/public/home-logo.png"}]},{"tid":6,"list":[{"key":"adminLogo","url":"/static/public/admin-logo.png"}]},{"tid":7,"list":[{"key":"adminLogoMin","url":"/static/public/admin-logo-min.png"}]}]', 1, 1, 'tid 1 ico, 2 homeHeadLogo, 6 adminLogo, 7 adminLogoMin'),
('mailHost', '邮件服务器', '127.0.0.1', 2, 1, NULL),
('mailPort', '邮件端口', '3025', 2, 1, NULL),
('mailAccount', '邮件账号', 'noreply@mail.example', 2, 1, NULL),
('mailPassword', '邮件密码', 'noreply', 2, 1, NULL),
('mailConnectTimeout', '连接超时(毫秒)', '10000', 2, 1, NULL),
('mailSmtpTimeout', '发送超时(毫秒)', '5000', 2, 1, NULL),
('needCode', '登录需要验证码', 'false', 3, 1, 'true or false');

INSERT INTO dic_const(code, name, constId, constValue) VALUES
('S001', 'ptype', 0, '系统信息'), ('S001', 'ptype', 1, '网站信息'), ('S001', 'ptype', 2, '邮件设置'), ('S001', 'ptype', 3, '安全设置'),
('S004', 'utype', 0, '系统用户'), ('S004', 'utype', 1, '普通用户'),
('S004', 'state', 0, '未激活'), ('S004', 'state', 1, '正常'), ('S004', 'state', 2, '冻结'),
('S005', 'vtype', -1, '访客'), ('S005', 'vtype', 0, '系统用户'), ('S005', 'vtype', 1, '普通用户'),
('S006', 'msgType', 0, '邮件'), ('S006', 'msgType', 1, '短信'), ('S006', 'msgType', 2, '站内消息'),
('S006', 'type', 0, '系统模板'), ('S006', 'type', 1, '自定义模板'),
('S006', 'state', 0, '停用'), ('S006', 'state', 1, '启用'),
('S007', 'state', 0, '发送失败'), ('S007', 'state', 1, '发送成功'),
('D001', 'itype', 0, '系统表'), ('D001', 'itype', 1, '业务表');

-- the tags that mail templates hold for the values of these names
INSERT INTO sys_label(name, tag, remark) VALUES
('uid', '#uid#', '用户编号'),
('nick', '#nick#', '用户昵称'),
('code', '#code#', '随机验证码'),
('weburl', '#weburl#', '网站地址'),
('webname', '#webname#', '网站名称'),
('receiver', '#receiver#', '收件人');

INSERT INTO sys_notify_template(tempName, msgType, title, content, type, state) VALUES
('findPassword', 0, '#webname#找回密码', '<p>#nick#，您好：</p><p>您正在找回#webname#的登录密码，验证码为：#code#</p><p><a href="#weburl#/findPassword.html?uid=#uid#&code=#code#">#weburl#</a></p>', 0, 1);

INSERT INTO dic_area(areaCode, areaName) VALUES
('110000', '北京市'), ('110100', '市辖区'), ('110101', '东城区'),
('420000', '湖北省'), ('420100', '武汉市'), ('420102', '江岸区'), ('420103', '江汉区'), ('420106', '武昌区'),
('420200', '黄石市'), ('420202', '黄石港区'), ('420500', '宜昌市'),
('510000', '四川省'), ('511300', '南充市'), ('511302', '顺庆区');

INSERT INTO dic_table(itype, code, name, remark) VALUES
(0, 'S004', 'sys_user', '系统用户'),
(0, 'S001', 'sys_param', '系统参数'),
(1, 'D001', 'dic_table', '数据表');

INSERT INTO dic_field(code, name, cname, sname, ftype, uiCtl, format, width, color, display, ctrl, showId) VALUES
('S004', 'userName', '用户账号', '账号', 'string', 'text', NULL, 120, NULL, 1, 0, 1),
('S004', 'nick', '用户昵称', '昵称', 'string', 'text', NULL, 120, NULL, 1, 0, 2),
('S004', 'email', '电子邮件', '邮件', 'string', 'text', NULL, 180, NULL, 1, 0, 3),
('S004', 'mobile', '手机号码', '手机', 'string', 'text', NULL, 120, NULL, 1, 0, 4),
('S001', 'pcode', '参数代码', '代码', 'string', 'text', NULL, 120, NULL, 1, 0, 1),
('S001', 'pvalue', '参数值', '值', 'string', 'text', NULL, 240, NULL, 1, 0, 2);
