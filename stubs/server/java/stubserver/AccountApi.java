// Replacement backend stand-in for the app's server: accounts (image captchas and SMS codes it
// issues itself, register, log in, reset password, profile, deactivate) and the WeChat sign-in
// stand-in (wechat-login, phone binding, and the WeChat sns/* calls of the third-party client).
package stubserver;

import com.google.gson.JsonObject;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static stubserver.Http.bad;
import static stubserver.Http.obj;
import static stubserver.Http.required;
import static stubserver.Http.str;

final class AccountApi {
    private AccountApi() {
    }

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final int WX_TOKEN_SECONDS = 7200;

    static void routes(Http.Router r) {
        r.add("GET", "api/app/account/captcha-image", AccountApi::captchaImage);
        r.add("POST", "api/app/account/captcha-phone", q -> sendSms(q, phoneOf(q.json()), "register"));
        r.add("GET", "api/app/account/login-captcha", q -> sendSms(q, q.q("phone"), "login"));
        r.add("POST", "api/app/account/captcha-phone-reset-password", q -> sendSms(q, phoneOf(q.json()), "reset"));
        r.add("POST", "api/app/account/bing-wechat-captcha-phone", q -> sendSms(q, phoneOf(q.json()), "wechat"));
        r.add("POST", "api/app/account/captcha-phone-bind-singer", q -> sendSms(q, q.user().phone, "singer"));
        r.add("POST", "api/app/account/register", AccountApi::register);
        r.add("POST", "api/app/account/login-by-phone-and-password", AccountApi::loginByPassword);
        r.add("POST", "api/app/account/login-by-captcha", AccountApi::loginByCode);
        r.add("PUT", "api/app/account/rest-password-with-code", AccountApi::resetPassword);
        r.add("GET", "api/app/user/simple-user-info", AccountApi::userInfo);
        r.add("PUT", "api/app/user/nick", AccountApi::nick);
        r.add("PUT", "api/app/user/icon", AccountApi::icon);
        r.add("GET", "api/app/user/user-is-manager", q -> {
            State.Singer s = q.st.singerOf(q.user());
            return s != null && s.review.approved();
        });
        r.add("POST", "api/app/deactivate", q -> {
            State.User u = q.user();
            q.st.users.remove(u.id);
            q.st.songLists.values().removeIf(l -> l.userId.equals(u.id));
            return true;
        });
        r.add("POST", "api/app/wechat-login", AccountApi::wechatLogin);
        r.add("POST", "api/app/bind-wechat", AccountApi::bindWechat);
        r.add("GET", "sns/oauth2/access_token", AccountApi::snsAccessToken);
        r.add("GET", "sns/oauth2/refresh_token", AccountApi::snsRefresh);
        r.add("GET", "sns/auth", q -> {
            Object err = snsCheck(q);
            return err != null ? err : obj("errcode", 0, "errmsg", "ok");
        });
        r.add("GET", "sns/userinfo", AccountApi::snsUserInfo);
    }

    // ---- codes ---------------------------------------------------------------------------------

    private static Object captchaImage(Http.Req r) {
        State st = r.st;
        st.captchas.values().removeIf(c -> c.expires.isBefore(Instant.now()));
        State.Captcha c = new State.Captcha();
        c.uuid = State.newId();
        c.answer = st.randomDigits(4);
        c.expires = Instant.now().plus(State.CODE_LIFETIME);
        st.captchas.put(c.uuid, c);
        st.lastCaptchaAnswer = c.answer;
        System.out.println("[stub-server] image captcha " + c.uuid + " = " + c.answer);
        return obj("uuid", c.uuid, "img", Base64.getEncoder().encodeToString(Media.captchaPng(c.answer, st.random)));
    }

    /** One try per captcha: it is used up whether or not the answer matches. */
    private static void checkCaptcha(State st, String uuid, String answer) {
        State.Captcha c = st.captchas.remove(uuid);
        if (c == null || c.expires.isBefore(Instant.now())) throw bad("CAPTCHA_INVALID", "图形验证码已失效，请刷新后重试");
        if (!c.answer.equalsIgnoreCase(answer.trim())) throw bad("CAPTCHA_INVALID", "图形验证码错误");
    }

    private static String phoneOf(JsonObject body) {
        return str(body, "phone");
    }

    private static String checkPhone(String phone) {
        if (phone == null || !PHONE.matcher(phone.trim()).matches()) throw bad("PHONE_INVALID", "请输入正确的手机号");
        return phone.trim();
    }

    private static Object sendSms(Http.Req r, String phone, String purpose) {
        State.Sms s = new State.Sms();
        s.uuid = State.newId();
        s.phone = checkPhone(phone);
        s.code = r.st.randomDigits(6);
        s.purpose = purpose;
        s.expires = Instant.now().plus(State.CODE_LIFETIME);
        r.st.smsCodes.add(s);
        // No SMS is sent: the code only appears on this server's console, so whoever tests the app
        // reads it from there.
        System.out.println("[stub-server] SMS to " + s.phone + " (" + purpose + ", uuid " + s.uuid + "): " + s.code);
        return obj("uuid", s.uuid);
    }

    /** Uses up the SMS code sent to the phone (by uuid, or the newest when uuid is null) for one of the purposes. */
    private static void takeSms(State st, String uuid, String phone, String code, String... purposes) {
        State.Sms found = null;
        for (State.Sms s : st.smsCodes) {
            if (s.used || !s.phone.equals(phone) || s.expires.isBefore(Instant.now())) continue;
            if (!Arrays.asList(purposes).contains(s.purpose)) continue;
            if (uuid == null || uuid.equals(s.uuid)) found = s;
        }
        if (found == null) throw bad("SMS_CODE_INVALID", "短信验证码已失效，请重新获取");
        if (!found.code.equals(code.trim())) throw bad("SMS_CODE_INVALID", "短信验证码错误");
        found.used = true;
    }

    // ---- accounts ------------------------------------------------------------------------------

    private static Object register(Http.Req r) {
        State st = r.st;
        JsonObject b = r.json();
        String phone = checkPhone(str(b, "phone"));
        String uuid = required(b, "uuid", "请先获取验证码");
        String code = required(b, "code", "请输入验证码");
        String password = str(b, "password");
        if (st.userByPhone(phone) != null) throw bad("PHONE_REGISTERED", "该手机号已注册");
        if (st.captchas.containsKey(uuid)) {
            checkCaptcha(st, uuid, code);
        } else {
            if (password == null || password.isBlank()) throw bad("PASSWORD_REQUIRED", "请输入密码");
            takeSms(st, uuid, phone, code, "register", "login");
        }
        State.User u = newUser(st, phone, "用户");
        if (password != null && !password.isBlank()) u.passwordHash = hash(password, null);
        String userName = str(b, "userName");
        u.userName = userName == null || userName.isBlank() ? "user" : userName;
        return obj("id", u.id, "phone", u.phone, "userName", u.userName, "nick", u.nick);
    }

    private static State.User newUser(State st, String phone, String nickPrefix) {
        State.User u = new State.User();
        u.id = State.newId();
        u.phone = phone;
        u.nick = nickPrefix + phone.substring(phone.length() - 4);
        st.users.put(u.id, u);
        return u;
    }

    private static Object loginByPassword(Http.Req r) {
        JsonObject b = r.json();
        String phone = required(b, "phone", "请输入手机号");
        String password = required(b, "password", "请输入密码");
        checkCaptcha(r.st, required(b, "uuid", "请先获取图形验证码"), required(b, "code", "请输入图形验证码"));
        State.User u = r.st.userByPhone(phone);
        if (u == null || u.passwordHash == null || !u.passwordHash.equals(hash(password, u.passwordHash)))
            throw bad("INVALID_CREDENTIALS", "手机号或密码错误");
        return obj("token", r.st.jwt.issue(u.id, u.phone));
    }

    private static Object loginByCode(Http.Req r) {
        JsonObject b = r.json();
        String phone = checkPhone(str(b, "phone"));
        String code = required(b, "captcha", "请输入验证码");
        State.User u = r.st.userByPhone(phone);
        if (u == null) throw bad("USER_NOT_FOUND", "该手机号尚未注册");
        takeSms(r.st, null, phone, code, "login", "register");
        return obj("token", r.st.jwt.issue(u.id, u.phone));
    }

    private static Object resetPassword(Http.Req r) {
        JsonObject b = r.json();
        String phone = checkPhone(str(b, "phone"));
        String uuid = required(b, "uuid", "请先获取验证码");
        String code = required(b, "code", "请输入验证码");
        String password = required(b, "password", "请输入密码");
        State.User u = r.st.userByPhone(phone);
        if (u == null) throw bad("USER_NOT_FOUND", "该手机号尚未注册");
        takeSms(r.st, uuid, phone, code, "reset");
        u.passwordHash = hash(password, null);
        return obj("uuid", uuid);
    }

    private static Object userInfo(Http.Req r) {
        State.User u = r.user();
        String icon = u.iconFileId == null ? null : r.st.origin + "api/app/" + Views.filePath(u.iconFileId);
        return obj("nick", u.nick, "icon", icon);
    }

    private static Object nick(Http.Req r) {
        State.User u = r.user();
        String nick = r.q("nick");
        if (nick == null || nick.isBlank()) throw bad("NICK_REQUIRED", "昵称不能为空");
        if (nick.trim().length() > 20) throw bad("NICK_TOO_LONG", "昵称不能超过20个字");
        u.nick = nick.trim();
        return null;
    }

    /** Sets the avatar to an uploaded picture of the user (PUT user/icon?fileId=). */
    private static Object icon(Http.Req r) {
        State.User u = r.user();
        State.FileRec f = r.st.file(r.q("fileId"), "头像文件");
        if (!f.isImage() || !u.id.equals(f.creatorId)) throw bad("FILE_INVALID", "请上传图片作为头像");
        u.iconFileId = f.id;
        return null;
    }

    static String hash(String password, String stored) {
        try {
            byte[] salt = new byte[16];
            if (stored == null) new java.security.SecureRandom().nextBytes(salt);
            else salt = Base64.getDecoder().decode(stored.split("\\$")[1]);
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            byte[] h = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return "pbkdf2$" + Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(h);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- WeChat sign-in stand-in ---------------------------------------------------------------

    /** The WeChat user a sign-in code stands for: the same code always gives the same openid. */
    static String openIdFor(String code) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("wechat-openid:" + code).getBytes(StandardCharsets.UTF_8));
            return "o" + Base64.getUrlEncoder().withoutPadding().encodeToString(d).substring(0, 27);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static State.User userByOpenId(State st, String openId) {
        for (State.User u : st.users.values()) if (openId.equals(u.openId)) return u;
        return null;
    }

    private static Object wechatLogin(Http.Req r) {
        JsonObject b = r.json();
        String code = str(b, "code"), openId;
        if (code != null && !code.isBlank()) {
            openId = openIdFor(code.trim());
        } else {
            State.WxToken t = r.st.wxTokens.get(str(b, "accessToken"));
            if (t == null || t.expires.isBefore(Instant.now()) || !t.openId.equals(str(b, "openId")))
                throw bad("WECHAT_CODE_INVALID", "微信授权已失效，请重新登录");
            openId = t.openId;
        }
        State.User u = userByOpenId(r.st, openId);
        if (u == null) return obj("newUser", true, "accessToken", null, "phone", null, "openId", openId);
        return obj("newUser", false, "accessToken", r.st.jwt.issue(u.id, u.phone), "phone", u.phone, "openId", openId);
    }

    private static Object bindWechat(Http.Req r) {
        JsonObject b = r.json();
        String phone = checkPhone(str(b, "phone"));
        String openId = required(b, "openId", "微信授权已失效，请重新登录");
        String uuid = required(b, "uuid", "请先获取验证码");
        String code = required(b, "code", "请输入验证码");
        State.User bound = userByOpenId(r.st, openId);
        if (bound != null && !phone.equals(bound.phone)) throw bad("WECHAT_BOUND", "该微信已绑定其他手机号");
        takeSms(r.st, uuid, phone, code, "wechat");
        State.User u = r.st.userByPhone(phone);
        boolean created = u == null;
        if (created) u = newUser(r.st, phone, "微信用户");
        u.openId = openId;
        return obj("newUser", created, "accessToken", r.st.jwt.issue(u.id, u.phone), "phone", u.phone);
    }

    private static State.WxToken newWxToken(State st, String openId, String refresh) {
        State.WxToken t = new State.WxToken();
        t.accessToken = st.randomHex(24);
        t.refreshToken = refresh != null ? refresh : st.randomHex(24);
        t.openId = openId;
        t.expires = Instant.now().plusSeconds(WX_TOKEN_SECONDS);
        st.wxTokens.values().removeIf(x -> x.refreshToken.equals(t.refreshToken));
        st.wxTokens.put(t.accessToken, t);
        return t;
    }

    private static Map<String, Object> wxError(int code, String msg) {
        return obj("errcode", code, "errmsg", msg);
    }

    /**
     * WeChat accepts only a code it issued, and only once, but here any non-blank code is taken,
     * as often as it is sent, and the same code always yields the same openid with a fresh pair of
     * tokens.
     */
    private static Object snsAccessToken(Http.Req r) {
        String code = r.q("code");
        if (code == null || code.isBlank()) return wxError(41008, "missing code");
        State.WxToken t = newWxToken(r.st, openIdFor(code.trim()), null);
        return obj("access_token", t.accessToken, "expires_in", WX_TOKEN_SECONDS, "openid", t.openId,
                "refresh_token", t.refreshToken, "scope", "snsapi_userinfo", "unionid", "u" + t.openId.substring(1));
    }

    /**
     * Refresh tokens here never lapse and stay the same across refreshes, while WeChat's
     * refresh_token is valid only for a limited time.
     */
    private static Object snsRefresh(Http.Req r) {
        String refresh = r.q("refresh_token");
        State.WxToken old = null;
        for (State.WxToken t : r.st.wxTokens.values()) if (t.refreshToken.equals(refresh)) old = t;
        if (old == null) return wxError(40030, "invalid refresh_token");
        State.WxToken t = newWxToken(r.st, old.openId, old.refreshToken);
        return obj("access_token", t.accessToken, "expires_in", WX_TOKEN_SECONDS, "openid", t.openId,
                "refresh_token", t.refreshToken, "scope", "snsapi_userinfo");
    }

    /** WeChat's own error reply (HTTP 200 with errcode) for a bad token/openid pair, else null. */
    private static Object snsCheck(Http.Req r) {
        State.WxToken t = r.st.wxTokens.get(r.q("access_token"));
        if (t == null || t.expires.isBefore(Instant.now())) return wxError(40001, "invalid credential, access_token is invalid or not latest");
        if (!t.openId.equals(r.q("openid"))) return wxError(40003, "invalid openid");
        return null;
    }

    /**
     * On WeChat the nickname and avatar come from the user's WeChat profile. Here they come from
     * the app account bound to the openid, or a fixed nickname and empty avatar when none is
     * bound. Sex, province and city are always zero or blank.
     */
    private static Object snsUserInfo(Http.Req r) {
        Object err = snsCheck(r);
        if (err != null) return err;
        String openId = r.q("openid");
        State.User u = userByOpenId(r.st, openId);
        String icon = u == null || u.iconFileId == null ? "" : r.st.origin + "api/app/" + Views.filePath(u.iconFileId);
        return obj("openid", openId, "nickname", u == null ? "微信用户" : u.nick, "sex", 0, "province", "",
                "city", "", "country", "CN", "headimgurl", icon, "privilege", List.of(), "unionid", "u" + openId.substring(1));
    }
}
