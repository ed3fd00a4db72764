package com.zccost.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in backend (see StubServer): the data it keeps and the rules of the
 * mobile/*.ashx calls. The seed (stubs/data.json) is parsed into an ordered JSON tree that the
 * calls read and change in place; QR login states, password reset tokens and uploaded files live
 * beside it. {@link #load(Path)} starts over from the seed file.
 */
final class Store {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final BigDecimal WAN = new BigDecimal(10000);

    private final Path uploadDir;

    private JSONObject data;
    /** UUID -> {"pending" | "scanned" | "confirmed", user id or ""}. */
    private final Map<String, String[]> qrStates = new HashMap<>();
    /** reset token (sequenceCode) -> phone number. */
    private final Map<String, String> resetTokens = new HashMap<>();

    Store(Path dataFile) {
        try {
            uploadDir = Files.createTempDirectory("stub-uploads");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        load(dataFile);
    }

    /** Reads the seed file again and drops every change, token, QR state and uploaded file. */
    synchronized void load(Path dataFile) {
        try {
            String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
            data = JSON.parseObject(text, Feature.OrderedField);
            File[] files = uploadDir.toFile().listFiles();
            if (files != null) {
                for (File file : files) {
                    Files.delete(file.toPath());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot load " + dataFile.toAbsolutePath(), e);
        }
        // the journal is seeded for the year "journalYear" and moved by whole years to this year
        int shift = LocalDate.now().getYear() - data.getIntValue("journalYear");
        for (Object project : data.getJSONArray("projects")) {
            for (Object item : ((JSONObject) project).getJSONArray("journal")) {
                JSONObject entry = (JSONObject) item;
                entry.put("date", LocalDate.parse(entry.getString("date")).plusYears(shift).toString());
            }
        }
        resetTokens.clear();
        qrStates.clear();
        for (Object uuid : data.getJSONArray("qrPending")) {
            qrStates.put(uuid.toString(), new String[]{"pending", ""});
        }
    }

    // ---------------------------------------------------------------- sign-in, register, password

    synchronized JSONObject systemParam(String userId, String password) {
        JSONObject user = user(userId);
        if (user == null || !user.getString("password").equals(password)) {
            return obj("ErrorList", list(obj("ErrorMessage", "用户名或密码错误")));
        }
        JSONArray menu = new JSONArray();
        for (Object id : data.getJSONObject("menus").getJSONArray(currentPackage(user).getString("menu"))) {
            JSONObject report = report(id.toString());
            menu.add(obj("MENUTITLE", report.getString("MENUTITLE"), "URL", report.getString("URL"),
                    "TYPE", report.getString("TYPE"), "ICON_URL", report.getString("ICON_URL")));
        }
        JSONArray projects = new JSONArray();
        for (JSONObject project : projectsOf(userId)) {
            String id = project.getString("id");
            projects.add(obj("PROJECT_ID", id, "PROJECT_NAME", project.getString("name"),
                    "SET_DEFAULT", id.equals(user.getString("defaultProject")) ? "1" : "0",
                    "PROJECT_ICON", "/icons/" + project.getString("icon") + "_b.png"));
        }
        return obj("MenuList", menu, "ProjectList", projects);
    }

    synchronized JSONObject registerCheckTel(String tel) {
        if (userByTel(tel) != null) {
            return obj("code", 404, "msg", "该手机号已注册");
        }
        return obj("code", 200);
    }

    synchronized JSONObject register(String userId, String password, String company, String tel) {
        String message;
        if (userId.isEmpty() || password.isEmpty() || company.isEmpty() || tel.isEmpty()) {
            message = "注册信息不完整";
        } else if (user(userId) != null) {
            message = "用户名已存在";
        } else if (userByTel(tel) != null) {
            message = "该手机号已注册";
        } else {
            data.getJSONArray("users").add(obj("UserID", userId, "password", password, "tel", tel, "company", company,
                    "createDate", LocalDate.now().toString(), "defaultProject", "", "bought", new JSONArray()));
            message = "注册成功";
        }
        return obj("MessageList", list(obj("Message", message)));
    }

    /**
     * With only Tel: says whether the phone is registered and, if so, issues a fresh token bound
     * to it. With Password and sequenceCode too: a token issued for that phone sets the password
     * of the phone's user and is used up.
     */
    synchronized JSONObject forgetPassword(String tel, String password, String sequenceCode) {
        JSONObject user = userByTel(tel);
        if (password.isEmpty() && sequenceCode.isEmpty()) {
            if (user == null) {
                return obj("isRegistered", false);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            resetTokens.put(token, tel);
            return obj("isRegistered", true, "sequenceCode", token);
        }
        if (user != null && !password.isEmpty() && tel.equals(resetTokens.get(sequenceCode))) {
            user.put("password", password);
            resetTokens.remove(sequenceCode);
            return obj("code", 200);
        }
        return obj("code", 404);
    }

    /** Status 1: a pending UUID is scanned by a known user; status 2: that same user confirms it. */
    synchronized JSONObject qrCodeLogin(String uuid, String userId, String status) {
        String[] state = qrStates.get(uuid);
        if (state != null && "1".equals(status) && "pending".equals(state[0]) && user(userId) != null) {
            qrStates.put(uuid, new String[]{"scanned", userId});
            return obj("code", 200);
        }
        if (state != null && "2".equals(status) && "scanned".equals(state[0]) && state[1].equals(userId)) {
            qrStates.put(uuid, new String[]{"confirmed", userId});
            return obj("code", 200);
        }
        return obj("code", 404);
    }

    synchronized JSONObject userInfo(String userId) {
        JSONArray info = new JSONArray();
        JSONObject user = user(userId);
        if (user != null) {
            info.add(obj("USERID", userId, "COMPANY", user.getString("company"), "TEL", user.getString("tel"),
                    "CREATE_DATE", user.getString("createDate"), "GROUPNAME", currentPackage(user).getString("show_name"),
                    "projectCount", projectsOf(userId).size()));
        }
        return obj("UserInfo", info);
    }

    // ---------------------------------------------------------------- projects and their figures

    synchronized JSONObject addProject(String userId, String projectName) {
        JSONObject user = user(userId);
        String name = projectName.trim();
        if (user == null) {
            return obj("code", 404, "msg", "用户不存在");
        }
        if (name.isEmpty()) {
            return obj("code", 404, "msg", "项目名称不能为空");
        }
        JSONArray projects = data.getJSONArray("projects");
        int next = 1001;
        for (int i = 0; i < projects.size(); i++) {
            next = Math.max(next, Integer.parseInt(projects.getJSONObject(i).getString("id")) + 1);
        }
        JSONArray icons = data.getJSONArray("projectIcons");
        String today = LocalDate.now().toString();
        projects.add(obj("id", String.valueOf(next), "name", name, "icon", icons.getString(projects.size() % icons.size()),
                "owner", userId, "contractTotal", BigDecimal.ZERO, "progress", 0, "costTotal", BigDecimal.ZERO,
                "contractUpdated", today, "costUpdated", today,
                "journal", new JSONArray(), "memos", new JSONArray(), "filters", new JSONObject(true)));
        return obj("code", 200, "msg", "添加成功");
    }

    /**
     * The seven figures of the overview, in 万元: contract total, progress, profit (output value
     * = contract total x progress, minus cost), this year's cash result, receivables (output value
     * minus income received), payables (cost minus money paid out) and the cash surplus (income
     * minus outgo); plus how long ago contract, journal and cost were last updated.
     */
    synchronized JSONObject projectTotalInfo(String projectId) {
        JSONObject project = project(projectId);
        if (project == null) {
            return obj("code", 404);
        }
        BigDecimal contract = project.getBigDecimal("contractTotal");
        BigDecimal progress = project.getBigDecimal("progress");
        BigDecimal cost = project.getBigDecimal("costTotal");
        BigDecimal output = contract.multiply(progress).divide(new BigDecimal(100), 6, RoundingMode.HALF_UP);
        BigDecimal[] all = sums(project.getJSONArray("journal"), "");
        BigDecimal[] year = sums(project.getJSONArray("journal"), String.valueOf(LocalDate.now().getYear()));

        JSONArray figures = list(
                obj("id", 1, "name", "合同总额", "cost", money(contract)),
                obj("id", 2, "name", "形象进度", "cost", progress.stripTrailingZeros().toPlainString() + "%"),
                obj("id", 3, "name", "盈亏", "cost", money(output.subtract(cost))),
                obj("id", 4, "name", "阶段性盈亏", "cost", wan(year[0].subtract(year[1]))),
                obj("id", 5, "name", "项目债权", "cost", money(output.subtract(all[0].divide(WAN)))),
                obj("id", 6, "name", "项目债务", "cost", money(cost.subtract(all[1].divide(WAN)))),
                obj("id", 7, "name", "资金盈余", "cost", wan(all[0].subtract(all[1]))));

        String newestEntry = null;
        for (JSONObject entry : entries(project)) {
            String date = entry.getString("date");
            if (newestEntry == null || date.compareTo(newestEntry) > 0) {
                newestEntry = date;
            }
        }
        JSONArray days = list(
                obj("type", "Contract", "content", sinceText(project.getString("contractUpdated"))),
                obj("type", "Inandout", "content", sinceText(newestEntry)),
                obj("type", "Cost", "content", sinceText(project.getString("costUpdated"))));
        return obj("code", 200, "data", figures, "LastUpdateDays", days);
    }

    // ---------------------------------------------------------------- journal

    /**
     * The project's entries of that year ("" = every year) whose name or affiliation contains the
     * keyword ("" = all), as months (newest first) with their items (newest first) and totals.
     */
    synchronized JSONObject queryJournal(String projectId, String year, String keyword) {
        JSONObject project = project(projectId);
        if (project == null) {
            return obj("code", 404);
        }
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject entry : entries(project)) {
            boolean inYear = year.isEmpty() || entry.getString("date").startsWith(year + "-");
            boolean matches = keyword.isEmpty() || entry.getString("name").contains(keyword)
                    || entry.getString("affiliation").contains(keyword);
            if (inYear && matches) {
                hits.add(entry);
            }
        }
        if (hits.isEmpty()) {
            return obj("code", 404);
        }
        Collections.sort(hits, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getString("date").compareTo(a.getString("date"));
            }
        });
        Map<String, List<JSONObject>> months = new LinkedHashMap<>();
        for (JSONObject entry : hits) {
            String month = entry.getString("date").substring(0, 7);
            if (!months.containsKey(month)) {
                months.put(month, new ArrayList<JSONObject>());
            }
            months.get(month).add(entry);
        }
        JSONArray monthList = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> month : months.entrySet()) {
            JSONArray items = new JSONArray();
            for (JSONObject entry : month.getValue()) {
                items.add(obj("date", entry.getString("date"), "cost", money(entry.getBigDecimal("amount")),
                        "name", entry.getString("name"), "affiliation", entry.getString("affiliation")));
            }
            JSONObject row = obj("month", month.getKey());
            row.putAll(account(sums(month.getValue(), "")));
            row.put("items", items);
            monthList.add(row);
        }
        return obj("code", 200, "detailAccountList", monthList, "yearAccount", account(sums(hits, "")));
    }

    /** This year's totals (by the real clock) of the project's journal. */
    synchronized JSONObject queryJournalNow(String projectId) {
        JSONObject project = project(projectId);
        if (project == null) {
            return obj("code", 404);
        }
        String year = String.valueOf(LocalDate.now().getYear());
        return obj("code", 200, "nowAccount", account(sums(entries(project), year)));
    }

    // ---------------------------------------------------------------- reports

    /** The filter lists that the report names, filled from the project's data and today's date. */
    synchronized JSONObject queryReport(String projectId, String reportId) {
        JSONObject project = project(projectId);
        JSONObject report = report(reportId);
        if (project == null || report == null) {
            return obj("code", 404, "msg", project == null ? "项目不存在" : "报表不存在");
        }
        JSONObject filters = project.getJSONObject("filters");
        JSONObject common = data.getJSONObject("commonLists");
        LocalDate today = LocalDate.now();
        JSONObject out = new JSONObject(true);
        for (Object item : report.getJSONArray("lists")) {
            String name = item.toString();
            JSONArray values;
            if (name.equals("CurrentMonth")) {
                values = list(obj("CurrentMonth", today.toString().substring(0, 7)));
            } else if (name.equals("CurrentDate")) {
                values = list(obj("CurrentDate", today.toString()));
            } else if (common.containsKey(name)) {
                values = common.getJSONArray(name);
            } else {
                values = filters.getJSONArray(name.equals("ApprCycle") ? "DownCycle" : name);
            }
            if (values != null) {
                out.put(name, values);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- memos

    synchronized JSONObject queryMemos(String projectId) {
        JSONObject project = project(projectId);
        if (project == null) {
            return obj("code", 404, "msg", "项目不存在");
        }
        List<JSONObject> memos = new ArrayList<>();
        for (Object memo : project.getJSONArray("memos")) {
            memos.add((JSONObject) memo);
        }
        if (memos.isEmpty()) {
            return obj("code", 404, "msg", "暂无备忘录");
        }
        Collections.sort(memos, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int byTime = b.getString("createTime").compareTo(a.getString("createTime"));
                return byTime != 0 ? byTime : Integer.compare(b.getIntValue("id"), a.getIntValue("id"));
            }
        });
        JSONArray out = new JSONArray();
        for (JSONObject memo : memos) {
            out.add(obj("id", memo.getIntValue("id"), "content", memo.getString("content"),
                    "createTime", memo.getString("createTime"), "images", memo.getJSONArray("images")));
        }
        return obj("code", 200, "data", out);
    }

    /**
     * Stores the files under new names in the upload folder and the memo (text, time, image urls)
     * on the project. Returns null when stored, else why not.
     */
    synchronized String addMemo(String userId, String projectId, String content, List<Request.Upload> files) {
        JSONObject project = project(projectId);
        if (user(userId) == null || project == null) {
            return "用户或项目不存在";
        }
        JSONArray images = new JSONArray();
        try {
            for (Request.Upload file : files) {
                String stored = UUID.randomUUID().toString().replace("-", "") + extension(file.fileName);
                Files.write(uploadDir.resolve(stored), file.bytes);
                images.add("/upload/" + stored);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        int id = 1;
        for (JSONObject other : allProjects()) {
            for (Object memo : other.getJSONArray("memos")) {
                id = Math.max(id, ((JSONObject) memo).getIntValue("id") + 1);
            }
        }
        project.getJSONArray("memos").add(obj("id", id, "user", userId, "content", content,
                "createTime", LocalDateTime.now().format(TIME), "images", images));
        return null;
    }

    /** The bytes of an uploaded file, null when there is no such file. */
    synchronized byte[] upload(String name) {
        Path file = uploadDir.resolve(name);
        try {
            return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- lookups used by Shop too

    JSONObject user(String userId) {
        for (Object item : data.getJSONArray("users")) {
            JSONObject user = (JSONObject) item;
            if (user.getString("UserID").equals(userId)) {
                return user;
            }
        }
        return null;
    }

    JSONArray packages() {
        return data.getJSONArray("packages");
    }

    JSONObject merchant() {
        return data.getJSONObject("merchant");
    }

    JSONObject packageByNo(int vipNo) {
        for (Object item : packages()) {
            if (((JSONObject) item).getIntValue("vip_no") == vipNo) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    /** The latest end date of the user's purchase of that package, null if none is still running. */
    String activeUntil(JSONObject user, int vipNo) {
        String until = null;
        String today = LocalDate.now().toString();
        for (Object item : user.getJSONArray("bought")) {
            JSONObject bought = (JSONObject) item;
            String end = bought.getString("end");
            if (bought.getIntValue("vip_no") == vipNo && end.compareTo(today) >= 0
                    && (until == null || end.compareTo(until) > 0)) {
                until = end;
            }
        }
        return until;
    }

    /** The highest package the user holds a running purchase of, else package 1 (free). */
    JSONObject currentPackage(JSONObject user) {
        JSONObject current = packageByNo(1);
        for (Object item : packages()) {
            JSONObject pack = (JSONObject) item;
            if (activeUntil(user, pack.getIntValue("vip_no")) != null
                    && pack.getIntValue("vip_no") > current.getIntValue("vip_no")) {
                current = pack;
            }
        }
        return current;
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject userByTel(String tel) {
        for (Object item : data.getJSONArray("users")) {
            if (((JSONObject) item).getString("tel").equals(tel)) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private List<JSONObject> allProjects() {
        List<JSONObject> projects = new ArrayList<>();
        for (Object item : data.getJSONArray("projects")) {
            projects.add((JSONObject) item);
        }
        return projects;
    }

    private JSONObject project(String projectId) {
        for (JSONObject project : allProjects()) {
            if (project.getString("id").equals(projectId)) {
                return project;
            }
        }
        return null;
    }

    private List<JSONObject> projectsOf(String userId) {
        List<JSONObject> projects = new ArrayList<>();
        for (JSONObject project : allProjects()) {
            if (project.getString("owner").equals(userId)) {
                projects.add(project);
            }
        }
        return projects;
    }

    private JSONObject report(String reportId) {
        for (Object item : data.getJSONArray("reports")) {
            if (((JSONObject) item).getString("URL").equals(reportId)) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private static List<JSONObject> entries(JSONObject project) {
        List<JSONObject> entries = new ArrayList<>();
        for (Object item : project.getJSONArray("journal")) {
            entries.add((JSONObject) item);
        }
        return entries;
    }

    /** {income, outgo} in 元 (outgo as a positive sum) of the entries of that year ("" = all). */
    private static BigDecimal[] sums(List<?> entries, String year) {
        BigDecimal income = BigDecimal.ZERO;
        BigDecimal outgo = BigDecimal.ZERO;
        for (Object item : entries) {
            JSONObject entry = (JSONObject) item;
            if (!year.isEmpty() && !entry.getString("date").startsWith(year + "-")) {
                continue;
            }
            BigDecimal amount = entry.getBigDecimal("amount");
            if (amount.signum() >= 0) {
                income = income.add(amount);
            } else {
                outgo = outgo.subtract(amount);
            }
        }
        return new BigDecimal[]{income, outgo};
    }

    private static JSONObject account(BigDecimal[] sums) {
        return obj("income", money(sums[0]), "outgo", money(sums[1]), "surplus", money(sums[0].subtract(sums[1])));
    }

    /** "3天前更新", "今天更新" or "暂无记录" for a yyyy-MM-dd date. */
    private static String sinceText(String date) {
        if (date == null || date.isEmpty()) {
            return "暂无记录";
        }
        long days = ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now());
        return days <= 0 ? "今天更新" : days + "天前更新";
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** 元 to 万元, two decimals. */
    private static String wan(BigDecimal yuan) {
        return money(yuan.divide(WAN));
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        return ext.matches("[a-z0-9]{1,5}") ? "." + ext : ".jpg";
    }

    /** An ordered JSON object from key, value, key, value... */
    static JSONObject obj(Object... keyValues) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) {
            object.put(keyValues[i].toString(), keyValues[i + 1]);
        }
        return object;
    }

    static JSONArray list(Object... items) {
        JSONArray array = new JSONArray();
        Collections.addAll(array, items);
        return array;
    }
}
