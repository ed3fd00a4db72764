/*
 * Runs two JDK HttpServer instances on the loopback address that share one eight-thread daemon
 * pool and one handler. serve() reads the Request and picks routeShop() when the local port is
 * SHOP_PORT and routeApi() otherwise. It turns a null route result into a 404 JSON reply and any
 * RuntimeException into a 500 JSON reply. Each route method reads the volatile store and shop
 * fields once per request, and reset() reloads that Store and clears that Shop in place while the
 * servers keep running. start() loads the seed only when no Store exists yet, and stop() keeps the
 * data, so a later start() serves it again.
 */
package com.zccost.stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import static com.zccost.stubserver.Store.obj;

/**
 * A stand-in for the app's backend, which cannot be had: one small HTTP server on 127.0.0.1,
 * port 80 (www.app-host.example: mobile/*.ashx and /upload/*; www.projectcost.example: /icons/*)
 * and port 8080 (vip.shop.example and vip.example: the package shop). The host names reach it
 * through stubs/hosts (-Djdk.net.hosts.file). It does the real work on the data it keeps
 * (Store, Shop), seeded from stubs/data.json (system property stub.data). Requests are form
 * POSTs, AddProjectRecord a multipart upload; answers are JSON. The project icons are the image
 * files in stubs/icons.
 */
public final class StubServer {
    static final int API_PORT = 80;
    static final int SHOP_PORT = 8080;

    private static HttpServer apiServer;
    private static HttpServer shopServer;
    private static ExecutorService executor;
    private static volatile Store store;
    private static volatile Shop shop;

    private StubServer() {
    }

    /** Starts listening on 127.0.0.1:80 and :8080; does nothing when already started. */
    public static synchronized void start() {
        if (apiServer != null) {
            return;
        }
        if (store == null) {
            loadSeed();
        }
        executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, "stub-server-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            apiServer = HttpServer.create(new InetSocketAddress(loopback, API_PORT), 0);
            shopServer = HttpServer.create(new InetSocketAddress(loopback, SHOP_PORT), 0);
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException("stub server cannot listen on 127.0.0.1:" + API_PORT + "/" + SHOP_PORT, e);
        }
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        for (HttpServer server : new HttpServer[]{apiServer, shopServer}) {
            server.createContext("/", handler);
            server.setExecutor(executor);
            server.start();
        }
    }

    /** Reloads the seed data file and forgets uploads, orders, QR states and every change. */
    public static synchronized void reset() {
        if (store == null) {
            loadSeed();
        } else {
            store.load(dataFile());
            shop.clear();
        }
    }

    /** Stops listening; the data stays as it is until reset(). */
    public static synchronized void stop() {
        if (apiServer != null) {
            apiServer.stop(0);
        }
        if (shopServer != null) {
            shopServer.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
        apiServer = null;
        shopServer = null;
        executor = null;
    }

    /** The shop's newest order as JSON, null when there is none (for tests that act as WeChat's server). */
    public static String lastOrder() {
        JSONObject order = shop.lastOrder();
        return order == null ? null : order.toJSONString();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub backend on http://127.0.0.1:" + API_PORT
                + " (www.app-host.example, www.projectcost.example) and http://127.0.0.1:" + SHOP_PORT
                + " (vip.shop.example, vip.example), data " + dataFile().toAbsolutePath());
        new CountDownLatch(1).await();
    }

    private static void loadSeed() {
        Store seeded = new Store(dataFile());
        shop = new Shop(seeded);
        store = seeded;
    }

    private static Path dataFile() {
        return Paths.get(System.getProperty("stub.data", "stubs/data.json"));
    }

    // ---------------------------------------------------------------- HTTP

    /** A response: status, content type and body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JSONObject object) {
            return new Reply(status, "application/json; charset=utf-8", object.toJSONString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(JSONObject object) {
            return json(200, object);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.read(exchange);
            String path = exchange.getRequestURI().getPath();
            reply = exchange.getLocalAddress().getPort() == SHOP_PORT ? routeShop(path, request) : routeApi(path, request);
            if (reply == null) {
                reply = Reply.json(404, obj("code", 404, "msg", "not found: " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.json(500, obj("code", 500, "msg", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private static Reply routeApi(String path, Request r) throws IOException {
        Store s = store;
        switch (path.toLowerCase(Locale.ROOT)) {
            case "/mobile/systemparam.ashx":
                return Reply.json(s.systemParam(r.get("UserID"), r.get("Password")));
            case "/mobile/queryprojecttotalinfo.ashx":
                return Reply.json(s.projectTotalInfo(r.get("ProjectID")));
            case "/mobile/queryprogram.ashx":
                return Reply.json(s.queryJournal(r.get("ProjectID"), r.get("Year").trim(), r.get("Keyword").trim()));
            case "/mobile/queryprogram2.ashx":
                return Reply.json(s.queryJournalNow(r.get("ProjectID")));
            case "/mobile/queryreport.ashx":
                return Reply.json(s.queryReport(r.get("ProjectID"), r.get("ReportID")));
            case "/mobile/registerchecktel.ashx":
                return Reply.json(s.registerCheckTel(r.get("UserID")));
            case "/mobile/register.ashx":
                return Reply.json(s.register(r.get("UserID"), r.get("Password"), r.get("Company"), r.get("Tel")));
            case "/mobile/forgetpwdchecktel.ashx":
                return Reply.json(s.forgetPassword(r.get("Tel"), r.get("Password"), r.get("sequenceCode")));
            case "/mobile/qrcodelogin.ashx":
                return Reply.json(s.qrCodeLogin(r.get("UUID"), r.get("UserID"), r.get("Status")));
            case "/mobile/userinfo.ashx":
                return Reply.json(s.userInfo(r.get("UserID")));
            case "/mobile/addproject.ashx":
                return Reply.json(s.addProject(r.get("UserID"), r.get("ProjectName")));
            case "/mobile/queryprojectrecord.ashx":
                return Reply.json(s.queryMemos(r.get("ProjectID")));
            case "/mobile/addprojectrecord.ashx": {
                // the app checks the reason phrase "OK", which the server sends with status 200
                String refused = s.addMemo(r.get("UserID"), r.get("ProjectID"), r.get("Content"), r.uploads);
                if (refused != null) {
                    return Reply.json(400, obj("code", 400, "msg", refused));
                }
                return new Reply(200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
            }
            default:
                break;
        }
        if (path.startsWith("/upload/")) {
            String name = path.substring("/upload/".length());
            byte[] bytes = s.upload(name);
            return bytes == null ? null : new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        }
        Path icon = Paths.get("stubs" + path);
        if (path.startsWith("/icons/") && Files.isRegularFile(icon)) {
            return new Reply(200, "image/png", Files.readAllBytes(icon));
        }
        return null;
    }

    private static Reply routeShop(String path, Request r) {
        Shop p = shop;
        switch (path.toLowerCase(Locale.ROOT)) {
            case "/vip/getinfo":
                return Reply.json(p.getInfo(r.get("userid")));
            case "/vip/getrecord":
                return Reply.json(p.getRecord(r.get("userid"), r.get("vip_no")));
            case "/wxorder/index":
                return Reply.json(p.weChatOrder(r.get("userid"), r.get("vipno")));
            case "/alipayorder/index":
                return Reply.json(p.alipayOrder(r.get("userid"), r.get("vipno")));
            case "/pay/notify":
                return new Reply(200, "text/plain; charset=utf-8",
                        p.notifyPaid(r.get("out_trade_no")).getBytes(StandardCharsets.UTF_8));
            default:
                return null;
        }
    }
}
