package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.StubServer.Fail;
import server.StubServer.Req;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static server.Store.*;

/**
 * The current API of the stand-in backend (part of the stand-in server, not of the app): power/, q/, group/, class/,
 * message/, friend/, export/. Token in the accessToken parameter; raw JSON replies, compact: arrays ([] when
 * empty), {"id":n} from creates, {"success":1} from actions; failures are 4xx.
 */
final class NewApi {
    private static final String[] DEPARTMENT = {"hospitalName", "name", "telephone", "leaderName", "device"};
    private static final String[] CLASS = {"departmentId", "name", "abstractName", "startTime", "endTime",
            "memeberCount", "manHour", "status"};
    private static final String[] DETAIL = {"departmentId", "employeId", "classId", "classDate", "manHour", "reason"};

    private final StubServer server;
    private final Store d;
    private final SecureRandom random = new SecureRandom();

    NewApi(StubServer s) {
        server = s;
        d = s.store;
        accounts(s);
        departments(s);
        employes(s);
        groups(s);
        classes(s);
        messages(s);
        exports(s);
    }

    static JsonObject ok() {
        return obj("success", 1);
    }

    static JsonObject id(JsonObject o) {
        return obj("id", o.get("id"));
    }

    /** sets key of the row whose id is the parameter id */
    private static JsonObject set(Store.Table t, Req r, String key, Number v) {
        t.get(r.i("id")).addProperty(key, v);
        return ok();
    }

    private void accounts(StubServer s) {
        s.open("POST", "power/user/login", r -> {
            JsonObject u = d.userByName(r.need("name"));
            if (u == null || !md5(r.need("password")).equals(str(u, "password")))
                throw new Fail(401, "wrong name or password");
            // the user as stored, with the MD5 of the password that the app's password change compares with
            return obj("accessToken", d.login(i(u, "id")), "user", u.deepCopy());
        });
        s.route("POST", "power/accesstoken/refresh", r -> obj("accessToken", d.login(r.uid)));
        s.open("GET", "q/user/name/exist", r -> obj("success", d.userByName(r.need("name")) == null ? 0 : 1));
        // The SMS gateway: no SMS leaves this stand-in. The 4-digit code is printed on the server's stdout for a
        // person to type; register and password/code then check it against the telephoneToken given here.
        s.open("GET,POST", "power/user/telephone", r -> {
            String tel = r.s("telephone") != null ? r.s("telephone") : r.s("telphone") != null ? r.s("telphone") : r.need("name");
            String code = String.format("%04d", random.nextInt(10000)), token = UUID.randomUUID().toString();
            d.sms.put(token, new String[]{tel, code});
            System.out.println("SMS to " + tel + ": verification code " + code);
            return obj("telephoneToken", token);
        });
        s.open("POST", "power/user/register", r -> {
            String tel = checkCode(r);
            JsonObject b = r.obj();
            String name = str(b, "name") != null ? str(b, "name") : tel;
            if (d.userByName(name) != null) throw new Fail(409, "name taken");
            return id(d.addUser(copy(b, obj("name", name, "telephone", tel, "password", md5(str(b, "password"))),
                    "nickName", "email")));
        });
        s.open("POST", "power/user/password/code", r -> {
            checkCode(r);
            JsonObject u = d.userByName(r.need("name"));
            if (u == null) throw new Fail(404, "no such user");
            u.addProperty("password", md5(r.need("newPassword")));
            return ok();
        });
        s.route("POST", "power/user/update", r -> {
            copy(r.obj(), d.users.get(r.uid), "nickName", "telephone", "email");
            return ok();
        });
    }

    /** checks and uses up the SMS code; gives the telephone */
    private String checkCode(Req r) {
        String[] c = d.sms.get(r.need("telephoneToken"));
        if (c == null || !c[0].equals(r.need("telephone")) || !c[1].equals(r.need("code")))
            throw new Fail(400, "wrong code");
        d.sms.remove(r.need("telephoneToken"));
        return c[0];
    }

    private void departments(StubServer s) {
        s.route("GET", "q/department/my", r -> {
            int u = r.q.containsKey("userId") ? r.i("userId") : r.uid;
            return arr(d.departments.where(p -> eq(p, "status", 1) && d.employes.first(e -> eq(e, "departmentId",
                    i(p, "id")) && eq(e, "userId", u) && eq(e, "status", 1)) != null));
        });
        s.route("GET", "q/department/createwait", r -> {
            int u = r.q.containsKey("userId") ? r.i("userId") : r.uid;
            return arr(d.departments.where(p -> eq(p, "status", 0) && eq(p, "leaderId", u)));
        });
        s.route("GET", "q/department/addwait", r -> {
            int u = r.q.containsKey("userId") ? r.i("userId") : r.uid;
            return arr(d.departments.where(p -> d.employes.first(e -> eq(e, "departmentId", i(p, "id"))
                    && eq(e, "userId", u) && eq(e, "status", 0)) != null));
        });
        s.route("POST", "group/department/create", r -> {
            return d.addDepartment(copy(r.obj(), obj(), DEPARTMENT), r.uid);
        });
        s.route("GET", "q/department/search", r -> {
            String q = r.need("query");
            return arr(d.departments.where(p -> eq(p, "status", 1)
                    && (String.valueOf(str(p, "name")).contains(q) || String.valueOf(str(p, "hospitalName")).contains(q))));
        });
        s.route("POST", "group/department/showmanhour", r -> set(d.departments, r, "isShowManHour", r.i("isShowManHour")));
        s.route("POST", "group/department/hidemanhour", r -> set(d.departments, r, "isShowManHour", r.i("isShowManHour")));
        s.route("POST", "group/department/setweekmanhour", r -> set(d.departments, r, "weekManHour", r.f("weekManHour")));
        s.route("POST", "group/department/publish", r -> set(d.departments, r, "latestPublishDate", r.i("publishDate")));
        // The department review: the app never calls this. Whoever runs the server approves a department waiting
        // for review with POST group/department/start?id=<department id> (no token).
        s.open("POST", "group/department/start", r -> {
            System.out.println("department " + r.i("id") + " approved");
            return set(d.departments, r, "status", 1);
        });
    }

    private void employes(StubServer s) {
        s.route("GET", "q/department/employes", r -> arr(sorted(d.employes.where(e -> eq(e, "departmentId",
                r.i("departmentId"))), "orderId")));
        s.route("GET", "q/employe/info", r -> arr(d.employes.where(e -> eq(e, "departmentId", r.i("departmentId"))
                && eq(e, "userId", r.i("userid")))));
        s.route("POST", "group/employe/apply", r -> {
            JsonObject b = r.obj();
            JsonObject e = d.employes.first(o -> eq(o, "departmentId", i(b, "departmentId")) && eq(o, "userId", i(b, "userId")));
            if (e == null) e = d.addEmploye(obj("departmentId", i(b, "departmentId"), "userId", i(b, "userId")));
            copy(b, e, "realName", "telephone");
            copy(obj("status", 0, "level", 0, "jobLevel", 200), e, "status", "level", "jobLevel");
            return id(e);
        });
        s.route("POST", "group/employe/through", r -> set(d.employes, r, "status", 1));
        s.route("POST", "group/employe/add", r -> {
            // level is sent as the job-title spinner index (0 from the contacts screen), so added staff are
            // ordinary members (level 0); only a department's creator is its head (level 1)
            JsonObject e = d.addEmploye(copy(r.obj(), obj("level", 0, "jobLevel", 200, "status", 1),
                    "departmentId", "realName", "telephone", "jobLevel"));
            JsonObject u = d.users.first(o -> str(o, "telephone") != null && str(o, "telephone").equals(str(e, "telephone")));
            if (u != null) e.add("userId", u.get("id"));
            return id(e);
        });
        s.route("POST", "group/employe/update", r -> {
            JsonObject b = r.obj();
            JsonObject e = copy(b, d.employes.get(i(b, "id")), "realName", "telephone");
            // level is the job-title spinner index: the title is jobLevel (index+1)*100, the privilege level stays
            if (!isNull(b, "level")) e.addProperty("jobLevel", (i(b, "level") + 1) * 100);
            return ok();
        });
        s.route("POST", "group/employe/remove", r -> {
            d.members.rows.values().removeIf(m -> eq(m, "employeId", r.i("id")));
            return set(d.employes, r, "status", -1);
        });
        s.route("POST", "friend/employe/sort", r -> {
            for (JsonElement x : r.json().getAsJsonArray())
                d.employes.get(i(x.getAsJsonObject(), "id")).addProperty("orderId", i(x.getAsJsonObject(), "orderId"));
            return ok();
        });
    }

    private void groups(StubServer s) {
        s.route("GET", "q/department/group", r -> arr(d.groups.where(g -> eq(g, "departmentId", r.i("departmentId")))));
        s.route("GET", "q/group/members", r -> arr(d.members.where(m -> eq(m, "groupId", r.i("groupId")))));
        s.route("POST", "group/group/create", r -> id(d.groups.add(copy(r.obj(), obj(), "departmentId", "name"))));
        s.route("POST", "group/group/delete", r -> {
            d.groups.get(r.i("id"));
            d.groups.rows.remove(r.i("id"));
            d.members.rows.values().removeIf(m -> eq(m, "groupId", r.i("id")));
            return ok();
        });
        s.route("POST", "group/group/rename", r -> {
            d.groups.get(r.i("id")).addProperty("name", r.need("name"));
            return ok();
        });
        s.route("POST", "group/member/create", r -> id(d.members.add(copy(r.obj(), obj(), "departmentId", "employeId", "groupId"))));
        s.route("POST", "group/member/delete", r -> {
            d.members.get(r.i("id"));
            d.members.rows.remove(r.i("id"));
            return ok();
        });
    }

    private void classes(StubServer s) {
        s.route("GET", "q/class/all", r -> arr(d.classes.where(c -> eq(c, "departmentId", r.i("departmentId")))));
        s.route("GET", "q/class/template", r -> arr(d.templates.rows.values()));
        s.route("POST", "class/class/create", r -> id(d.classes.add(copy(r.obj(), obj("status", 1), CLASS))));
        s.route("POST", "class/class/update", r -> {
            JsonObject b = r.obj();
            copy(b, d.classes.get(i(b, "id")), CLASS);
            return ok();
        });
        s.route("POST", "class/class/delete", r -> set(d.classes, r, "status", -1));

        // schedule entries: real ones (reason null) and expected shifts (with a reason)
        s.route("GET", "q/class/detail/department", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : sorted(d.details(r.i("departmentId"), r.i("startDate"), r.i("endDate"), false), "classDate"))
                l.add(d.detailView(o));
            return arr(l);
        });
        s.route("POST", "class/detail/create", r -> {
            JsonObject b = r.obj();
            b.remove("reason");
            return id(d.details.add(copy(b, obj(), DETAIL)));
        });
        s.route("POST", "class/detail/update", r -> {
            JsonObject b = r.obj();
            copy(b, d.details.get(i(b, "id")), DETAIL);
            return ok();
        });
        s.route("POST", "class/detail/delete", r -> {
            d.details.get(r.i("id"));
            d.details.rows.remove(r.i("id"));
            return ok();
        });
        s.route("POST", "class/detail/apply", r -> {
            JsonObject b = r.obj();
            // one expected shift per employee and day: a new one replaces the earlier
            d.details.rows.values().removeIf(o -> !isNull(o, "reason") && eq(o, "employeId", i(b, "employeId"))
                    && eq(o, "classDate", i(b, "classDate")));
            return id(d.details.add(copy(b, obj(), DETAIL)));
        });
        s.route("POST", "friend/classdetail/copy", r -> {
            int dep = r.i("departmentId"), n = r.i("offset");
            LocalDate from = day(r.i("oldStartDate")), to = day(r.i("newStartDate"));
            long shift = ChronoUnit.DAYS.between(from, to);
            List<JsonObject> old = d.details(dep, ymd(from), ymd(from.plusDays(n - 1)), true);
            d.details.rows.values().removeAll(d.details(dep, ymd(to), ymd(to.plusDays(n - 1)), true));
            for (JsonObject o : old) {
                JsonObject c = o.deepCopy();
                c.addProperty("classDate", ymd(day(i(o, "classDate")).plusDays(shift)));
                d.details.add(c);
            }
            return ok();
        });

        // rest hours carried over per employee and week (weekOrder yyyyww)
        s.route("GET", "q/restholiday/weekorder", r -> arr(d.rests.where(o -> eq(o, "departmentId", r.i("departmentId"))
                && eq(o, "weekOrder", r.i("weekOrder")))));
        s.route("POST", "class/restholiday/create", r -> id(d.rests.add(obj("departmentId",
                d.employes.get(r.i("employeId")).get("departmentId"), "employeId", r.i("employeId"),
                "weekOrder", r.i("weekOrder"), "preRestManHour", r.f("preRestManHour")))));
        s.route("POST", "class/restholiday/set", r -> set(d.rests, r, "preRestManHour", r.f("preRestManHour")));

        s.route("GET", "q/class/personal/statistics", r -> d.totals(r.i("employeId"), r.i("startDate"), r.i("endDate")));
        s.route("GET", "q/class/department/statistics", r -> arr(departmentTotals(r)));
    }

    /** DepartmentTotalBean list: each active employee of the department with the totals of its classes */
    private List<JsonObject> departmentTotals(Req r) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : sorted(d.employes.where(e -> eq(e, "departmentId", r.i("departmentId")) && eq(e, "status", 1)), "orderId"))
            l.add(obj("employeId", e.get("id"), "realName", e.get("realName"),
                    "classes", d.totals(i(e, "id"), r.i("startDate"), r.i("endDate"))));
        return l;
    }

    private void messages(StubServer s) {
        s.route("POST", "message/send", r -> {
            JsonObject b = r.obj();
            JsonElement content = b.get("content");
            JsonObject c = d.contents.add(obj("fromUserId", r.uid, "msgType", i(b, "msgType"), "content",
                    content == null || content.isJsonPrimitive() ? str(b, "content") : content.toString(),
                    "createTime", System.currentTimeMillis(), "status", 0));
            for (JsonElement to : b.getAsJsonArray("toUserIds"))
                if (!to.isJsonNull())
                    d.receipts.add(obj("contentId", c.get("id"), "toUserId", to.getAsInt(), "status", 0, "readState", 0));
            return obj("id", c.get("id"), "success", 1);
        });
        // newest first; startId > 0 pages on to older ids
        s.route("GET", "q/message/my", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : page(r, d.receipts.where(o -> eq(o, "toUserId", r.uid)))) {
                JsonObject m = d.contents.get(i(o, "contentId")).deepCopy();
                for (String k : new String[]{"id", "contentId", "toUserId", "status", "readState"}) m.add(k, o.get(k));
                l.add(m);
            }
            return arr(l);
        });
        s.route("GET", "q/message/mysend", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject o : page(r, d.contents.where(o -> eq(o, "fromUserId", r.uid)))) {
                JsonObject m = o.deepCopy();
                m.add("contentId", o.get("id"));
                l.add(m);
            }
            return arr(l);
        });
        s.route("POST", "message/accept", r -> answer(r, 1));
        s.route("POST", "message/refuse", r -> answer(r, -1));
        s.route("GET", "q/message/receive", r -> arr(d.receipts.where(o -> eq(o, "contentId", r.i("contentId")))));
    }

    private static List<JsonObject> page(Req r, List<JsonObject> l) {
        int start = r.q.containsKey("startId") ? r.i("startId") : 0;
        int size = r.q.containsKey("pageSize") ? r.i("pageSize") : Integer.MAX_VALUE;
        l.removeIf(o -> start > 0 && i(o, "id") >= start);
        Collections.reverse(l);
        return l.subList(0, Math.min(size, l.size()));
    }

    /** sets the receipt's status, and its message's, which the sender sees */
    private JsonObject answer(Req r, int status) {
        JsonObject o = d.receipts.get(r.i("id"));
        o.addProperty("status", status);
        d.contents.get(i(o, "contentId")).addProperty("status", status);
        return ok();
    }

    // The mail of exports: no mail leaves this stand-in. Each export writes the file it would mail (CSV, which a
    // spreadsheet opens) into the outbox folder and prints its path and the address it was meant for.
    private void exports(StubServer s) {
        s.route("POST", "export/class/detail/excel", r -> {
            int dep = r.i("departmentId");
            LocalDate from = day(r.i("startDate")), to = day(r.i("endDate"));
            StringBuilder b = new StringBuilder("姓名");
            for (LocalDate x = from; !x.isAfter(to); x = x.plusDays(1)) b.append(',').append(ymd(x));
            for (JsonObject e : sorted(d.employes.where(e -> eq(e, "departmentId", dep) && eq(e, "status", 1)), "orderId")) {
                b.append('\n').append(str(e, "realName"));
                for (LocalDate x = from; !x.isAfter(to); x = x.plusDays(1)) {
                    StringBuilder cell = new StringBuilder();
                    for (JsonObject o : d.details(dep, ymd(x), ymd(x), true))
                        if (eq(o, "employeId", i(e, "id"))) cell.append(cell.length() > 0 ? "/" : "").append(str(d.detailView(o), "name"));
                    b.append(',').append(cell);
                }
            }
            return mail(r, "schedule-" + dep + "-" + ymd(from) + "-" + ymd(to) + ".csv", b);
        });
        s.route("POST", "export/excel/xls/classdetail/tj", r -> {
            StringBuilder b = new StringBuilder("姓名,班次,次数,工时");
            for (JsonObject t : departmentTotals(r))
                for (JsonElement c : t.getAsJsonArray("classes"))
                    b.append('\n').append(str(t, "realName")).append(',').append(str(c.getAsJsonObject(), "name")).append(',')
                            .append(str(c.getAsJsonObject(), "count")).append(',').append(str(c.getAsJsonObject(), "sumManHour"));
            return mail(r, "statistics-" + r.need("departmentId") + "-" + r.need("year") + "-" + r.need("month") + ".csv", b);
        });
    }

    private JsonObject mail(Req r, String name, StringBuilder csv) throws IOException {
        Path f = server.outbox().resolve(name);
        Files.write(f, ("\uFEFF" + csv + "\n").getBytes(StandardCharsets.UTF_8));
        System.out.println("export for " + r.need("email") + ": " + f);
        return ok();
    }
}
