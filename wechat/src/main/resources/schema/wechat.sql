-- The WeChat open-platform (component) account that weixin.conf.xml's componentAppId names, type 1 and status 0
-- (WechatServer and WechatProxyService need it); local token and EncodingAESKey, org = corp 1; its OAuth
-- return pages are on this machine (secure_domain).
INSERT INTO t_weixin_account (weixin_id, origin_id, secret, token, aes_key, name, org_id, org_type, type, nstatus, secure_domain)
SELECT 'wx0000000000000000', 'gh_000000000000', 'hk-component-secret', 'hktoken',
       'abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG', 'housekeeping component', 1, 2, 1, 0, '127.0.0.1' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM t_weixin_account WHERE weixin_id = 'wx0000000000000000');
