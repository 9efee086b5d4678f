package com.ixdetra.nursing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A second client of the stand-in server, for what a test needs done by other people: colleagues who register,
 * a head nurse who sets up her department, the review that approves it. It reads the SMS codes the server prints.
 */
public class Backend {

    private final String base;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private final PrintStream out = System.out;

    public Backend(int port) {
        base = "http://127.0.0.1:" + port + "/";
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                synchronized (printed) {
                    printed.write(b, off, len);
                }
            }
        }, true));
    }

    /** Gives System.out back. */
    public void close() {
        System.setOut(out);
    }

    /** What the server printed so far (SMS codes, exports). */
    public String printed() {
        synchronized (printed) {
            return new String(printed.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The last SMS code the server sent to that telephone. */
    public String smsCode(String telephone) {
        Matcher m = Pattern.compile("SMS to " + telephone + ": verification code (\\d{4})").matcher(printed());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** An HTTP call; params are name, value pairs in the query; body, if not null, is sent as JSON. */
    public String call(String method, String path, String body, String... params) {
        try {
            StringBuilder url = new StringBuilder(base).append(path);
            for (int i = 0; i < params.length; i += 2) {
                url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            String reply = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 400) {
                throw new IllegalStateException(method + " " + path + ": " + status + " " + reply);
            }
            return reply;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a user through the SMS code, as the app does; gives the new user's id. */
    public int register(String telephone, String password, String nickName) {
        try {
            String token = new JSONObject(call("POST", "power/user/telephone", null, "telephone", telephone)).getString("telephoneToken");
            JSONObject user = new JSONObject().put("name", telephone).put("password", password).put("nickName", nickName);
            return new JSONObject(call("POST", "power/user/register", user.toString(),
                    "telephone", telephone, "telephoneToken", token, "code", smsCode(telephone))).getInt("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in; gives the access token. */
    public String login(String name, String password) {
        try {
            return new JSONObject(call("POST", "power/user/login", null, "name", name, "password", password)).getString("accessToken");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONArray array(String path, String token, String... params) {
        try {
            String[] all = new String[params.length + 2];
            all[0] = "accessToken";
            all[1] = token;
            System.arraycopy(params, 0, all, 2, params.length);
            return new JSONArray(call("GET", path, null, all));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a call gives as JSON. */
    public JSONObject object(String method, String path, String body, String... params) {
        try {
            return new JSONObject(call(method, path, body, params));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A head nurse who registered, created her department and had it approved; gives her token. */
    public String headNurse(String telephone, String password, String name, String department) {
        register(telephone, password, name);
        String token = login(telephone, password);
        try {
            int id = object("POST", "group/department/create", new JSONObject().put("hospitalName", "第一医院").put("name", department)
                    .put("leaderName", name).put("telephone", telephone).toString(), "accessToken", token).getInt("id");
            call("POST", "group/department/start", null, "id", String.valueOf(id));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return token;
    }

    /** The id of the department the token's user belongs to. */
    public int departmentId(String token) {
        try {
            return array("q/department/my", token).getJSONObject(0).getInt("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A nurse the head nurse added to her department, who then registered; gives the nurse's token. */
    public String nurse(String headToken, String telephone, String password, String name) {
        try {
            call("POST", "group/employe/add", new JSONObject().put("departmentId", departmentId(headToken)).put("realName", name)
                    .put("telephone", telephone).toString(), "accessToken", headToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        register(telephone, password, name);
        return login(telephone, password);
    }

    /** A class (shift type) of the head nurse's department; gives its id. */
    public int shiftClass(String headToken, String name, String abstractName, String startTime, String endTime, double manHour) {
        try {
            return object("POST", "class/class/create", new JSONObject().put("departmentId", departmentId(headToken)).put("name", name)
                    .put("abstractName", abstractName).put("startTime", startTime).put("endTime", endTime).put("manHour", manHour)
                    .toString(), "accessToken", headToken).getInt("id");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A schedule entry (class detail) the head nurse made for the employee with that telephone; gives its id. */
    public int scheduleEntry(String headToken, String telephone, int classId, int classDate) {
        try {
            int dep = departmentId(headToken);
            JSONArray employes = array("q/department/employes", headToken, "departmentId", String.valueOf(dep));
            for (int i = 0; i < employes.length(); i++) {
                if (telephone.equals(employes.getJSONObject(i).optString("telephone"))) {
                    return object("POST", "class/detail/create", new JSONObject().put("departmentId", dep)
                            .put("employeId", employes.getJSONObject(i).getInt("id")).put("classId", classId)
                            .put("classDate", classDate).toString(), "accessToken", headToken).getInt("id");
                }
            }
            throw new IllegalStateException("no employee " + telephone);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
