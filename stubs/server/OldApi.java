package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.StubServer.Fail;
import server.StubServer.Req;
import server.StubServer.Route;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static server.Store.*;

/**
 * The older API of the stand-in backend (part of the stand-in server, not of the app): authorize, clientLogin,
 * dictionaryByCode, user/..., nursingCycleSchedule/... Token in access_token (user/getByToken: accessToken), string
 * ids, replies in the envelope {success,msg,data} ("Simple" replies: {success,msg}). It is a view on the current
 * API's data: a schedule group is a department, a shift is a class, a nurse is a user (nurseId = user id), a
 * schedule is a real entry and an application an expected shift; only swap requests are its own.
 */
final class OldApi {
    private final Store d;

    OldApi(StubServer s) {
        d = s.store;
        login(s);
        register(s);
        views(s);
        actions(s);
    }

    static JsonObject env(Object data) {
        return obj("success", true, "msg", "", "data", data);
    }

    static JsonObject simple(boolean ok, String msg) {
        return obj("success", ok, "msg", msg);
    }

    /** dates come as y-M-d, padded or not */
    static LocalDate date(String s) {
        String[] p = s.trim().split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** "today" is the clinic's, which the app takes as GMT+8 */
    static LocalDate today() {
        return LocalDate.now(ZoneOffset.ofHours(8));
    }

    private void login(StubServer s) {
        s.open("GET", "authorize", r -> page(r.need("redirect_uri"), r.s("client_id"), ""));
        // the form of the page above; on success it sends the WebView on to redirect_uri?access_token=...
        s.open("GET", "authorize/login", r -> {
            JsonObject u = d.userByName(r.need("name"));
            if (u == null || !md5(r.need("password")).equals(str(u, "password")))
                return page(r.need("redirect_uri"), r.s("client_id"), "用户名或密码错误");
            return new URI(r.need("redirect_uri") + "?access_token=" + d.login(i(u, "id")));
        });
        s.open("GET", "clientLogin", r -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>已登录</body></html>");
        s.open("GET", "dictionaryByCode", r -> env(arr(d.dictionary.rows.values())));
        s.route("GET", "user/getByToken", r -> env(userModel(d.users.get(r.uid), true)));
        s.route("POST", "user/users", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject e : nurses(group(r))) l.add(userModel(d.users.get(i(e, "userId")), false));
            return env(arr(l));
        });
        s.route("POST", "user/updateUser", r -> {
            // the app sends [UserModel] whose password is already the MD5 of the new one
            for (JsonElement x : r.json().getAsJsonArray()) {
                JsonObject m = x.getAsJsonObject();
                d.users.get(isNull(m, "id") ? r.uid : i(m, "id")).add("password", m.get("password"));
            }
            return simple(true, "修改成功");
        });
    }

    // The older registration: a head nurse registers with her department (user/registerMaster); a nurse has her
    // SMS code checked (user/verificationCodes), finds her head nurse by phone (user/getNurseByPhone) and joins that
    // group (power/user/register with flag=2). The code is the one power/user/telephone printed for the phone;
    // name, hospital and department come URL-encoded twice. The login name is the phone, as in the current API.
    private void register(StubServer s) {
        s.open("GET", "user/verificationCodes", r -> code(r.need("telphone"), r.need("msgContent"), false)
                ? simple(true, "验证成功") : simple(false, "验证码不正确"));
        s.open("POST", "user/registerMaster", r -> {
            JsonObject u = newUser(r);
            if (u.has("success")) return u;
            d.addDepartment(obj("hospitalName", twice(r, "hospital"), "name", twice(r, "department"), "telephone", str(u, "telephone"),
                    "leaderName", twice(r, "name")), i(u, "id"));
            return simple(true, "注册成功，科室等待审核");
        });
        s.open("GET", "user/getNurseByPhone", r -> {
            JsonObject u = d.users.first(o -> r.need("telphone").equals(str(o, "telephone")));
            JsonObject e = u == null ? null : d.activeEmploye(i(u, "id"));
            if (e == null || !eq(e, "level", 1)) return simple(false, "没有此手机号的护士长");
            return env(userModel(u, false));
        });
        // the last step shares power/user/register with the current flow; it sends flag=2 and its fields in the query
        Route live = s.routes.get("POST power/user/register");
        s.open("POST", "power/user/register", r -> {
            if (r.s("flag") == null) return live.serve(r);
            JsonObject u = newUser(r);
            if (u.has("success")) return u;
            int dep = r.i("scheduleGroupId");
            if (d.employes.first(e -> eq(e, "departmentId", dep) && eq(e, "userId", i(u, "id"))) == null)
                d.addEmploye(obj("departmentId", dep, "userId", u.get("id"), "realName", twice(r, "name"),
                        "telephone", u.get("telephone"), "level", 0, "jobLevel", 200, "status", 1));
            return simple(true, "注册成功");
        });
    }

    /** the new user (login name: the phone), or a Simple refusal if the phone is taken or the code wrong */
    private JsonObject newUser(Req r) throws UnsupportedEncodingException {
        String tel = r.need("telPhone");
        if (d.userByName(tel) != null) return simple(false, "该手机号已注册");
        if (!code(tel, r.need("msgContent"), true)) return simple(false, "验证码不正确");
        return d.addUser(obj("name", tel, "nickName", twice(r, "name"), "telephone", tel, "password", md5(r.need("password"))));
    }

    /** whether code is an unused SMS code sent to tel; use uses it up */
    private boolean code(String tel, String code, boolean use) {
        for (Iterator<String[]> it = d.sms.values().iterator(); it.hasNext(); ) {
            String[] c = it.next();
            if (c[0].equals(tel) && c[1].equals(code)) {
                if (use) it.remove();
                return true;
            }
        }
        return false;
    }

    private static String twice(Req r, String k) throws UnsupportedEncodingException {
        return URLDecoder.decode(r.need(k), "UTF-8");
    }

    private static String page(String redirect, String client, String error) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
                + "<form method=\"get\" action=\"/authorize/login\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(redirect) + "\">"
                + "<input type=\"hidden\" name=\"client_id\" value=\"" + esc(client) + "\">"
                + "<p>用户名 <input name=\"name\"></p><p>密码 <input name=\"password\" type=\"password\"></p>"
                + "<p>" + esc(error) + "</p><button type=\"submit\">登录</button></form></body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** UserModel: userType 1 for a head nurse, 2 for a nurse; scheduleGroupId is the department; name is the person's
     * (her name in the department, else her nickname: the screens show it as a name); the password's MD5 only for the
     * user's own (the app checks the old password against it) */
    private JsonObject userModel(JsonObject u, boolean own) {
        JsonObject e = d.activeEmploye(i(u, "id")), p = e == null ? null : d.departments.get(i(e, "departmentId"));
        JsonObject m = copy(u, obj("id", str(u, "id"), "userType", e != null && eq(e, "level", 1) ? 1 : 2,
                "scheduleGroupId", e == null ? null : str(e, "departmentId"), "name", e == null ? null : e.get("realName"),
                "hospitalName", p == null ? null : str(p, "hospitalName"), "department", p == null ? null : str(p, "name")),
                "nickName", "telephone", "email", "password");
        if (!m.has("name")) m.add("name", u.get(isNull(u, "nickName") ? "name" : "nickName"));
        if (!own) m.remove("password");
        return m;
    }

    /** the schedule group: the scheduleGroupId parameter, or the token user's department */
    private int group(Req r) {
        if (r.q.containsKey("scheduleGroupId")) return r.i("scheduleGroupId");
        JsonObject e = d.activeEmploye(r.uid);
        if (e == null) throw new Fail(404, "no department");
        return i(e, "departmentId");
    }

    /** the group's active staff who have an account */
    private List<JsonObject> nurses(int dep) {
        return sorted(d.employes.where(e -> eq(e, "departmentId", dep) && eq(e, "status", 1) && !isNull(e, "userId")), "orderId");
    }

    private JsonObject nurse(int userId) {
        JsonObject e = d.activeEmploye(userId);
        if (e == null) throw new Fail(404, "no department for user " + userId);
        return e;
    }

    /** NursingShiftsNCSModel (and NursingShiftsModel) of a class */
    private static JsonObject shift(JsonObject c) {
        return obj("nursingShiftsId", str(c, "id"), "schedualGroupId", str(c, "departmentId"), "shiftsName", c.get("name"),
                "abbreviation", c.get("abstractName"), "shiftTime", str(c, "startTime") + "-" + str(c, "endTime"),
                "nursesCountLimit", c.get("memeberCount"));
    }

    /** the group's enabled shifts, each with its entries on a day: real ones (alreadyNurse) and applications */
    private List<JsonObject> shifts(int dep, LocalDate day, boolean withList) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : d.classes.where(c -> eq(c, "departmentId", dep) && eq(c, "status", 1))) {
            JsonObject m = shift(c);
            List<JsonObject> real = entries(dep, day, true, i(c, "id")), asked = entries(dep, day, false, i(c, "id"));
            m.addProperty("alreadyNurse", real.size());
            m.addProperty("applicationNurse", asked.size());
            m.addProperty("alreadyFlag", real.isEmpty() ? 0 : 2);
            if (withList) {
                List<JsonObject> ns = new ArrayList<>();
                for (JsonObject o : real) {
                    JsonObject e = d.employes.get(i(o, "employeId"));
                    ns.add(obj("nursingScheduleId", str(o, "id"), "nurseUserId", str(e, "userId"),
                            "nurseName", String.valueOf(str(e, "realName")), "nursingShiftsId", str(c, "id"),
                            "nursingShiftName", c.get("name"), "shiftsTime", day.toString()));
                }
                m.add("nsModelList", arr(ns));
            }
            l.add(m);
        }
        return l;
    }

    /** a group's entries on a day in a class (any class if null): real ones, or applications (expected shifts) */
    private List<JsonObject> entries(int dep, LocalDate day, boolean real, Integer classId) {
        return d.details.where(o -> eq(o, "departmentId", dep) && eq(o, "classDate", ymd(day))
                && isNull(o, "reason") == real && (classId == null || eq(o, "classId", classId)));
    }

    /** NurseDayScheduleDetailModel of a nurse on a day */
    private JsonObject dayModel(int userId, LocalDate day) {
        JsonObject e = nurse(userId), m = obj("date", day.toString(), "nurseId", String.valueOf(userId), "nurseName", e.get("realName"));
        for (boolean real : new boolean[]{true, false})
            for (JsonObject o : entries(i(e, "departmentId"), day, real, null))
                if (eq(o, "employeId", i(e, "id"))) {
                    JsonObject c = d.classes.get(i(o, "classId"));
                    String k = real ? "currentShift" : "exceptShift";
                    copy(obj(k + "Id", str(c, "id"), k + "Name", c.get("name"), k + "Time", str(c, "startTime") + "-" + str(c, "endTime")),
                            m, k + "Id", k + "Name", k + "Time");
                }
        for (JsonObject c : d.changes.where(c -> eq(c, "userId", userId) && date(str(c, "changeDate")).equals(day)))
            m.add("scheduleChangeProcess", c.get("process"));
        return m;
    }

    /** {"yyyy-MM-dd": NurseDayScheduleDetailModel} for n days from the first */
    private JsonObject days(Req r, LocalDate first, int n) {
        JsonObject m = new JsonObject();
        for (int k = 0; k < n; k++) m.add(first.plusDays(k).toString(), dayModel(r.i("nurseId"), first.plusDays(k)));
        return m;
    }

    private void views(StubServer s) {
        String p = "nursingCycleSchedule/";
        s.route("GET", p + "dayView", r -> env(dayModel(r.i("nurseId"), today())));
        s.route("GET", p + "tomorrowDayView", r -> env(dayModel(r.i("nurseId"), today().plusDays(1))));
        s.route("GET", p + "monthView", r -> {
            LocalDate first = date(r.need("date")).withDayOfMonth(1);
            return env(days(r, first, first.lengthOfMonth()));
        });
        s.route("GET", p + "weekView", r -> env(days(r, date(r.need("date")).with(DayOfWeek.MONDAY), 7)));
        s.route("GET", p + "getSchedulTableView", r -> {
            int dep = group(r);
            List<JsonObject> l = new ArrayList<>();
            for (LocalDate x = date(r.need("date")).with(DayOfWeek.MONDAY), end = x.plusDays(7); x.isBefore(end); x = x.plusDays(1))
                l.add(obj("date", x.toString(), "isDo", entries(dep, x, true, null).isEmpty() ? "2" : "1", "data", arr(shifts(dep, x, false))));
            return env(arr(l));
        });
        s.route("GET", p + "getSchedulTableViewByDay", r -> env(arr(shifts(group(r), date(r.need("date")), false))));
        s.route("GET", p + "getNursingCycleScheduleByDate", r -> env(arr(shifts(group(r), date(r.need("date")), true))));
        s.route("GET", p + "getApplicationNurse", r -> {
            int dep = group(r), c = r.i("nursingShiftsId");
            LocalDate day = date(r.need("date"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : entries(dep, day, false, c)) {
                JsonObject e = d.employes.get(i(o, "employeId"));
                boolean in = entries(dep, day, true, c).stream().anyMatch(x -> eq(x, "employeId", i(e, "id")));
                l.add(obj("userId", str(e, "userId"), "userName", String.valueOf(str(e, "realName")),
                        "nursingShiftsId", String.valueOf(c), "flag", in ? 1 : 0));
            }
            return env(arr(l));
        });
        s.route("GET", p + "getAllApplicationNurse", r -> {
            JsonObject e = nurse(r.i("nurseId"));
            LocalDate day = date(r.need("date"));
            List<JsonObject> l = shifts(group(r), day, false);
            for (JsonObject m : l)
                m.addProperty("applicationFlag", entries(i(e, "departmentId"), day, false, i(m, "nursingShiftsId"))
                        .stream().anyMatch(x -> eq(x, "employeId", i(e, "id"))) ? 1 : 2);
            return env(arr(l));
        });
        s.route("GET", p + "nurseListInScheduleChange", r -> {
            int me = r.i("nurseId");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject e : nurses(i(nurse(me), "departmentId")))
                if (!eq(e, "userId", me)) l.add(nurseShift(e, date(r.need("date"))));
            return env(arr(l));
        });
        s.route("GET", p + "getAllNurseByGroupId", r -> {
            int dep = group(r);
            Integer c = r.q.containsKey("nursingShiftsId") && !r.s("nursingShiftsId").isEmpty() ? r.i("nursingShiftsId") : null;
            LocalDate day = date(r.need("date"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject e : nurses(dep))
                l.add(obj("id", str(e, "userId"), "name", e.get("realName"), "shiftFlag",
                        entries(dep, day, true, c).stream().anyMatch(x -> eq(x, "employeId", i(e, "id"))) ? 1 : 2));
            return env(arr(l));
        });
        s.route("GET", p + "specifyNurseList", r -> {
            JsonObject c = d.changes.get(r.i("changeId"));
            LocalDate day = date(str(c, "changeDate"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject e : nurses(i(nurse(i(c, "userId")), "departmentId")))
                if (!eq(e, "userId", i(c, "userId"))) l.add(nurseShift(e, day));
            return obj("success", true, "msg", day.toString(), "data", arr(l));
        });
        s.route("GET", "nursingShiftses", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : d.classes.where(c -> eq(c, "departmentId", group(r)) && eq(c, "status", 1))) l.add(shift(c));
            return env(arr(l));
        });
    }

    /** NurseShiftModel: a nurse and her shift on a day */
    private JsonObject nurseShift(JsonObject e, LocalDate day) {
        JsonObject m = obj("nurseId", str(e, "userId"), "nurseName", e.get("realName"), "checked", false);
        for (JsonObject o : entries(i(e, "departmentId"), day, true, null))
            if (eq(o, "employeId", i(e, "id"))) {
                JsonObject c = d.classes.get(i(o, "classId"));
                copy(obj("shiftId", str(c, "id"), "shiftName", c.get("name"), "shiftStartEnd", str(c, "startTime") + "-" + str(c, "endTime")),
                        m, "shiftId", "shiftName", "shiftStartEnd");
            }
        return m;
    }

    private void actions(StubServer s) {
        String p = "nursingCycleSchedule/";
        s.route("POST", p + "saveAllnursingSchedule", r -> {
            int dep = group(r);
            LocalDate day = date(r.need("shiftsTime"));
            d.details.rows.values().removeAll(entries(dep, day, true, null));
            for (JsonElement x : r.json().getAsJsonArray()) {
                JsonObject m = x.getAsJsonObject();
                JsonObject e = d.employes.first(o -> eq(o, "departmentId", dep) && eq(o, "userId", i(m, "nurseUserId")));
                JsonObject c = d.classes.get(i(m, "nursingShiftsId"));
                if (e != null) d.details.add(obj("departmentId", dep, "employeId", e.get("id"), "classId", c.get("id"),
                        "classDate", ymd(day), "manHour", c.get("manHour")));
            }
            return simple(true, "保存成功");
        });
        s.route("POST", p + "applicationSchedule", r -> {
            JsonObject e = nurse(r.i("nurseId"));
            int day = ymd(date(r.need("date")));
            d.details.rows.values().removeIf(o -> !isNull(o, "reason") && eq(o, "employeId", i(e, "id")) && eq(o, "classDate", day));
            d.details.add(obj("departmentId", e.get("departmentId"), "employeId", e.get("id"),
                    "classId", d.classes.get(r.i("nursingShiftsId")).get("id"), "classDate", day, "reason", r.need("reason")));
            return simple(true, "申请成功");
        });
        s.route("DELETE", p + "cancelApplicationSchedule", r -> {
            JsonObject e = nurse(r.i("nurseId"));
            int day = ymd(date(r.need("date")));
            boolean gone = d.details.rows.values().removeIf(o -> !isNull(o, "reason") && eq(o, "employeId", i(e, "id"))
                    && eq(o, "classDate", day) && eq(o, "classId", r.i("nursingShiftsId")));
            return simple(gone, gone ? "取消成功" : "没有此申请");
        });
        s.route("POST", p + "applyScheduleChange", r -> {
            d.changes.add(copy(r.obj(), obj("process", 1), "changeDate", "userId", "goalShift", "goalUserId", "reason"));
            return simple(true, "申请成功");
        });
        // agreeing swaps the shifts: the asker takes goalShift, the partner (userId, or goalUserId) the asker's
        s.route("GET", p + "scheduleChangeAgree", r -> {
            JsonObject c = d.changes.get(r.i("changeId"));
            String partner = r.s("userId") != null ? r.s("userId") : str(c, "goalUserId");
            JsonObject mine = real(i(c, "userId"), date(str(c, "changeDate")));
            JsonObject theirs = partner == null || partner.isEmpty() ? null : real(Integer.parseInt(partner), date(str(c, "changeDate")));
            if (theirs != null && mine != null) theirs.add("classId", mine.get("classId"));
            if (mine != null) mine.addProperty("classId", i(c, "goalShift"));
            c.addProperty("process", 3);
            return simple(true, "已同意");
        });
    }

    /** the nurse's real entry on a day, or null */
    private JsonObject real(int userId, LocalDate day) {
        JsonObject e = nurse(userId);
        return d.details.first(o -> isNull(o, "reason") && eq(o, "employeId", i(e, "id")) && eq(o, "classDate", ymd(day)));
    }
}
