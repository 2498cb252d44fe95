package com.synera.cards.stubserver;

import static com.synera.cards.stubserver.State.cardId;
import static com.synera.cards.stubserver.State.d;
import static com.synera.cards.stubserver.State.doubleOf;
import static com.synera.cards.stubserver.State.l;
import static com.synera.cards.stubserver.State.longOf;
import static com.synera.cards.stubserver.State.obj;
import static com.synera.cards.stubserver.State.s;
import static com.synera.cards.stubserver.State.yes;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A stand-in for the card server, for local runs and tests: the answers of the JSON API
 * (clientjson/v2_...), the helpdesk API and the photo-card upload, each built from the request
 * and the State, in the structure the app's CardRepository/ApiClient/CardSyncer read.
 */
final class Api {

    /** Calls that answer "Access Denied" without a known token (the app then drops its account). */
    private static final Set<String> NEEDS_TOKEN = new HashSet<>(Arrays.asList(
            "v2_logout", "v2_get_uid", "v2_register_push", "v2_get_cards", "v2_update_card",
            "v2_subscribe_online_card", "v2_subscribe_by_ticket", "v2_subscribe_private_card",
            "v2_add_card_comment", "v2_update_feed", "v2_update_post_comment", "v2_get_allposts",
            "v2_get_coupons", "v2_use_code", "v2_get_coupon_usage", "v2_get_point", "v2_add_point_ticket",
            "v2_use_point_product", "v2_confirm_use_point", "v2_get_credits", "v2_get_credits_usage",
            "v2_get_credits_price", "v2_create_credits_order", "v2_get_credits_by_promptpay",
            "v2_get_qr_verify_code", "v2_bind_plastic_card", "v2_unbind_plastic_card",
            "v2_bind_referrer_code", "v2_shop_updatecart", "v2_shop_getorderdetail", "v2_shop_getorders",
            "v2_shop_placeorder", "v2_shop_reorder"));

    private final State st;
    private final Benefits benefits;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    Api(State state) {
        this.st = state;
        this.benefits = new Benefits(state, this);
    }

    // ---- entry points ----

    String call(String name, Server.Req r) {
        String user = userOf(r);
        JsonObject out = NEEDS_TOKEN.contains(name) && user == null
                ? obj("msg", "Access Denied", "result", "Failed", "code", 403)
                : dispatch(name, r, user);
        return gson.toJson(out);
    }

    private String userOf(Server.Req r) {
        String token = r.get("token");
        if (token == null && r.get("password") != null) {
            token = r.get("password").replace("token://", "");
        }
        return token == null ? null : st.tokens.get(token);
    }

    private JsonObject dispatch(String name, Server.Req r, String user) {
        switch (name) {
            case "v2_login": return login(r);
            case "v2_login_third_party": return loginThirdParty(r);
            case "v2_logout": st.tokens.remove(r.get("token")); return obj("result", "Success", "msg", "Success");
            case "v2_get_uid": return obj("msg", "OK", "uid", s(st.user(user), "uid"));
            case "v2_check_version": return checkVersion(r, user);
            case "v2_register_push": return registerPush(r, user);
            case "v2_get_cards": return getCards(r, user);
            case "v2_update_card": return updateCard(r, user);
            case "v2_subscribe_online_card": return subscribe(r, user);
            case "v2_subscribe_by_ticket": return subscribeByTicket(r, user);
            case "v2_subscribe_private_card": return subscribePrivate(r, user);
            case "v2_get_card_by_custom_id": return cardByCustomId(r, user);
            case "v2_add_card_comment": return addCardComment(r, user);
            case "v2_get_online_cards": return onlineCards(r, user);
            case "v2_get_online_card_detail": return onlineCardDetail(r, user);
            case "v2_get_store_categories": return obj("msg", "OK", "categories", arr(st.table("categories"),
                    c -> obj("cat_id", s(c, "cat_id"), "name", s(c, "name"), "name_th", s(c, "name_th"))));
            case "v2_get_news": return news();
            case "v2_get_feeds": return feeds(r, user);
            case "v2_get_allposts": return allPosts(r, user);
            case "v2_update_feed": return updateFeed(r, user);
            case "v2_get_post_comments": return postComments(r, user);
            case "v2_update_post_comment": return deletePostComment(r, user);
            case "v2_get_coupons": return benefits.coupons(r, user);
            case "v2_use_code": return benefits.useCode(r, user);
            case "v2_get_coupon_usage": return benefits.couponUsage(r, user);
            case "v2_get_point": return benefits.points(r, user);
            case "v2_add_point_ticket": return benefits.addPointTicket(r, user);
            case "v2_use_point_product": return benefits.usePointProduct(r, user);
            case "v2_confirm_use_point": return benefits.confirmUsePoint(r, user);
            case "v2_get_rewards": return benefits.rewards(r);
            case "v2_get_credits": return benefits.credits(r, user);
            case "v2_get_credits_usage": return benefits.creditsUsage(r, user);
            case "v2_get_credits_price": return benefits.creditsPrice(r);
            case "v2_create_credits_order": return benefits.createCreditsOrder(r, user);
            case "v2_get_credits_by_promptpay": return benefits.creditsByPromptpay(r, user);
            case "v2_get_qr_verify_code": return benefits.qrVerifyCode(r, user);
            case "v2_bind_plastic_card": return benefits.bindPlastic(r, user);
            case "v2_unbind_plastic_card": return benefits.unbindPlastic(r, user);
            case "v2_bind_referrer_code": return benefits.bindReferrer(r, user);
            case "v2_shop_productcategory": return benefits.productCategories(r);
            case "v2_get_credit_products": return benefits.products(r, false);
            case "v2_get_products_foryou": return benefits.products(r, true);
            case "v2_shop_updatecart": return benefits.updateCart(r, user);
            case "v2_shop_getorderdetail": return benefits.orderDetail(r, user);
            case "v2_shop_getorders": return benefits.orders(r, user);
            case "v2_shop_placeorder": return benefits.placeOrder(r, user);
            case "v2_shop_reorder": return benefits.reorder(r, user);
            default: return fail(404, "Unknown API " + name);
        }
    }

    static JsonObject fail(int code, String msg) {
        return obj("msg", msg, "result", "Failed", "code", code);
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        if (!o.has("msg")) {
            o.addProperty("msg", "OK");
        }
        o.addProperty("code", 200);
        o.addProperty("result", "Success");
        return o;
    }

    static JsonArray arr(List<JsonObject> rows, Function<JsonObject, JsonObject> f) {
        JsonArray a = new JsonArray();
        rows.forEach(row -> a.add(f.apply(row)));
        return a;
    }

    private int pageSize() {
        return (int) l(st.settings, "page_size");
    }

    /** Newest first; with to > 0 only rows older than to; at most one page. */
    List<JsonObject> olderPage(List<JsonObject> rows, String timeKey, long to) {
        return rows.stream().filter(o -> to <= 0 || l(o, timeKey) < to)
                .sorted(Comparator.comparingLong((JsonObject o) -> l(o, timeKey)).reversed())
                .limit(pageSize()).collect(Collectors.toList());
    }

    List<JsonObject> offsetPage(List<JsonObject> rows, long offset) {
        return rows.stream().skip(Math.max(0, offset)).limit(pageSize()).collect(Collectors.toList());
    }

    // ---- account ----

    private JsonObject login(Server.Req r) {
        String name = r.get("user") == null ? "" : r.get("user").trim();
        JsonObject u = st.rows("users", x -> s(x, "user").equalsIgnoreCase(name) || s(x, "mail").equalsIgnoreCase(name))
                .stream().findFirst().orElse(null);
        if (u == null || name.isEmpty() || !State.md5(s(u, "pass")).equalsIgnoreCase(String.valueOf(r.get("pass")))) {
            return obj("msg", "Invalid username or password", "result", "Failed");
        }
        return issueToken(u);
    }

    private JsonObject loginThirdParty(Server.Req r) {
        String fbId = r.get("user");
        JsonObject u = fbId == null || fbId.isEmpty() ? null : st.find("users", "facebook_id", fbId);
        if (u == null || r.get("access_token") == null || r.get("access_token").isEmpty()) {
            return obj("msg", "This Facebook account is not registered", "result", "Failed");
        }
        return issueToken(u);
    }

    private JsonObject issueToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, s(u, "user"));
        return obj("msg", "OK", "result", "Success", "token", token, "uid", s(u, "uid"), "user", s(u, "user"));
    }

    private JsonObject checkVersion(Server.Req r, String user) {
        boolean force = compareVersions(String.valueOf(r.get("version")), s(st.settings, "force_upgrade_below")) < 0;
        JsonArray result = new JsonArray();
        result.add(obj("name", "force_upgrade", "value", force ? "Y" : "N"));
        result.add(obj("name", "disable_online", "value", s(st.settings, "disable_online")));
        JsonObject out = obj("msg", "OK", "result", result);
        JsonObject u = st.user(user);
        if (u != null) {
            out.addProperty("profile_complete", yes(u, "profile_complete"));
            out.addProperty("fullname", (s(u, "fname") + " " + s(u, "lname")).trim());
        }
        return out;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private JsonObject registerPush(Server.Req r, String user) {
        st.table("push").removeIf(p -> s(p, "user").equals(user) && s(p, "uuid").equals(String.valueOf(r.get("uuid"))));
        st.table("push").add(obj("user", user, "uuid", r.get("uuid"), "service", r.get("service"),
                "push_token", r.get("push_token"), "custom_id", r.get("custom_id")));
        return obj("msg", "OK", "result", "Success");
    }

    // ---- the user's cards ----

    /** The user's holding of an online card (any state), or null. */
    private JsonObject holding(String user, String id) {
        return st.find("holdings", "user", user, "card_id", cardId(id));
    }

    JsonObject activeHolding(String user, String id) {
        JsonObject h = holding(user, id);
        return h != null && s(h, "state").equals("Y") ? h : null;
    }

    private JsonObject photoCard(String user, String id) {
        JsonObject p = st.find("photo_cards", "user", user, "card_id", String.valueOf(id));
        return p != null && !yes(p, "deleted") ? p : null;
    }

    private JsonObject getCards(Server.Req r, String user) {
        long since = longOf(r.get("update"));
        JsonArray cards = new JsonArray();
        long last = since;
        for (JsonObject h : st.all("holdings", "user", user, "state", "Y")) {
            if (since == 0 || l(h, "changed") > since) {
                cards.add(onlineCardOfUser(h, since == 0 || l(h, "created") > since ? "A" : "U"));
                last = Math.max(last, l(h, "changed"));
            }
        }
        for (JsonObject p : st.all("photo_cards", "user", user)) {
            if (yes(p, "deleted")) {
                continue;
            }
            if (since == 0 || l(p, "changed") > since) {
                cards.add(photoCardJson(p, since == 0 || l(p, "created") > since ? "A" : "U"));
                last = Math.max(last, l(p, "changed"));
            }
        }
        if (since > 0) {
            for (JsonObject t : st.all("tombstones", "user", user)) {
                if (l(t, "changed") > since) {
                    cards.add(obj("card_id", s(t, "card_id"), "status", "D", "changed", l(t, "changed")));
                    last = Math.max(last, l(t, "changed"));
                }
            }
        }
        JsonObject near = new JsonObject();
        double lat = doubleOf(r.get("lat")), lon = doubleOf(r.get("lon"));
        JsonObject unread = new JsonObject();
        for (JsonObject h : st.all("holdings", "user", user, "state", "Y")) {
            JsonObject c = st.card(s(h, "card_id"));
            if (r.get("lat") != null && c.has("lat") && distanceKm(lat, lon, d(c, "lat"), d(c, "lon")) < 5) {
                near.addProperty(s(h, "card_id"), Math.round(distanceKm(lat, lon, d(c, "lat"), d(c, "lon")) * 1000));
            }
            int n = unreadFeeds(user, s(h, "card_id"));
            if (n > 0) {
                unread.addProperty(s(h, "card_id"), n);
            }
        }
        return obj("msg", "OK", "cards", cards, "lastchanged", last, "newsync", since == 0 ? "Y" : "N",
                "near", near, "unread_feeds", unread);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String categoryName(String catId) {
        return s(st.find("categories", "cat_id", catId), "name");
    }

    private static String num(String cardId) {
        return cardId.replace("OL", "");
    }

    private static String cardImage(String cardId) {
        return "/client/getcardimg/" + num(cardId) + "/full";
    }

    static JsonArray apps(JsonObject card) {
        return card.has("app") ? card.getAsJsonArray("app") : (JsonArray) State.json(Arrays.asList("point", "coupon"));
    }

    private static JsonArray menu(JsonObject card) {
        if (card.has("menu")) {
            return card.getAsJsonArray("menu");
        }
        JsonArray m = new JsonArray();
        for (String icon : new String[]{"point", "coupon", "update", "info"}) {
            m.add(obj("name", "", "icon", icon, "uri", "null"));
        }
        return m;
    }

    /** An online card as get_cards and get_card_by_custom_id give it (h: the user's holding or null). */
    private JsonObject onlineCardOfUser(JsonObject h, String status) {
        String id = s(h, "card_id");
        JsonObject c = st.card(id);
        String catId = s(c, "cat_id");
        return obj("card_id", id, "status", status, "cat_id", catId, "category", categoryName(catId),
                "pin", String.valueOf(l(h, "pin")), "description", s(h, "description"),
                "sscreated", l(h, "created"), "created", l(h, "created"), "expire_date", l(h, "expire_date"),
                "unique_id", l(h, "created"), "changed", l(h, "changed"),
                "images", "client/getcardimg/" + num(id), "img_updated", String.valueOf(l(c, "img_updated")),
                "menu", menu(c), "app", apps(c),
                "noti", s(h, "noti").isEmpty() ? "Y" : s(h, "noti"), "hide", s(h, "hide").isEmpty() ? "N" : s(h, "hide"),
                "level_id", s(h, "state").equals("Y") ? s(c, "level_id") : "",
                "branch", s(c, "branch"), "name", s(c, "name"));
    }

    private JsonObject photoCardJson(JsonObject p, String status) {
        JsonArray images = new JsonArray();
        String thumb = "";
        for (JsonElement e : p.getAsJsonArray("images")) {
            JsonObject i = e.getAsJsonObject();
            images.add(obj("path", "client/getphotocardimg/" + s(i, "fid") + "/full", "order", l(i, "order"),
                    "fid", s(i, "fid"), "thumb", l(i, "thumb")));
            if (thumb.isEmpty() || l(i, "thumb") == 1) {
                thumb = "client/getphotocardimg/" + s(i, "fid") + "/crop";
            }
        }
        return obj("card_id", s(p, "card_id"), "status", status, "cat_id", s(p, "cat_id"), "category", s(p, "category"),
                "pin", String.valueOf(l(p, "pin")), "description", s(p, "description"), "created", l(p, "created"),
                "expire_date", 0, "unique_id", l(p, "unique_id"), "changed", l(p, "changed"),
                "images", images, "images_thumb", thumb, "name", s(p, "name"));
    }

    private JsonObject updateCard(Server.Req r, String user) {
        String id = String.valueOf(r.get("card_id")), action = String.valueOf(r.get("action"));
        JsonObject target = photoCard(user, id);
        boolean photo = target != null;
        if (target == null) {
            target = activeHolding(user, id);
        }
        if (target == null) {
            return fail(404, "Card not found");
        }
        long now = st.tick();
        switch (action) {
            case "pin": target.addProperty("pin", now); break;
            case "unpin": target.addProperty("pin", 0); break;
            case "hide": target.addProperty("hide", "Y"); break;
            case "unhide": target.addProperty("hide", "N"); break;
            case "noti": target.addProperty("noti", "Y"); break;
            case "nonoti": target.addProperty("noti", "N"); break;
            case "delete":
                if (photo) {
                    target.addProperty("deleted", true);
                } else {
                    st.table("holdings").remove(target);
                }
                st.table("tombstones").add(obj("user", user, "card_id", s(target, "card_id"), "changed", now));
                return obj("msg", "Success", "result", "Success", "code", 200);
            default: return fail(400, "Unknown action " + action);
        }
        target.addProperty("changed", now);
        return obj("msg", "Success", "result", "Success", "code", 200);
    }

    /** Adds the user's card (or makes a waiting one active), as every way of subscribing does. */
    private JsonObject addHolding(String user, JsonObject card, String state) {
        String id = s(card, "card_id");
        JsonObject h = holding(user, id);
        long now = st.tick();
        if (h == null) {
            h = obj("user", user, "card_id", id);
            st.table("holdings").add(h);
        }
        if (state.equals("Y") && !s(h, "state").equals("Y")) {
            h.addProperty("created", now);
            long period = l(card, "period");
            h.addProperty("expire_date", l(card, "price") > 0 && period > 0 ? now + period * 86400 : 0);
        }
        h.addProperty("state", state);
        h.addProperty("changed", now);
        st.table("tombstones").removeIf(t -> s(t, "user").equals(user) && s(t, "card_id").equals(id));
        return h;
    }

    private JsonObject subscribe(Server.Req r, String user) {
        JsonObject c = st.card(r.get("card_id"));
        if (c == null || s(c, "publish").equals("N")) {
            return obj("msg", "Card not found", "result", "Failed");
        }
        if (s(c, "self_subscribe").equals("N")) {
            return obj("msg", "This card is given at the shop only", "result", "Failed");
        }
        if (yes(c, "full") && holding(user, s(c, "card_id")) == null) {
            return obj("msg", "Sorry, this card has no free places", "result", "Failed");
        }
        if (c.has("pass") && !State.md5(s(c, "pass")).equalsIgnoreCase(String.valueOf(r.get("pass")))) {
            return obj("msg", "password incorrect", "result", "Failed");
        }
        JsonObject h = holding(user, s(c, "card_id"));
        if (l(c, "price") <= 0) {
            if (h == null) {
                addHolding(user, c, "Y");
            }
            return obj("msg", "Success", "result", "Success");
        }
        // paid: the card waits ("W") until the payment is confirmed (markPaid)
        if (h == null) {
            h = addHolding(user, c, "W");
        } else if (s(h, "state").equals("Y")) {
            h.addProperty("renewal", true);
        }
        if (s(h, "sms_code").isEmpty()) {
            h.addProperty("sms_code", String.format("%06d", ThreadLocalRandom.current().nextInt(1000000)));
        }
        return obj("msg", "Request payment", "result", "Success", "code", s(h, "sms_code"), "price", s(c, "price"));
    }

    boolean markPaid(String user, String id) {
        boolean paid = false;
        JsonObject h = holding(user, id);
        if (h != null && s(h, "state").equals("W")) {
            addHolding(user, st.card(id), "Y");
            paid = true;
        } else if (h != null && yes(h, "renewal")) {
            h.addProperty("expire_date", Math.max(l(h, "expire_date"), st.now()) + Math.max(1, l(st.card(id), "period")) * 86400);
            h.addProperty("changed", st.tick());
            paid = true;
        }
        if (paid) {
            h.remove("renewal");
            h.remove("sms_code");
        }
        for (JsonObject o : st.all("credit_orders", "user", user, "card_id", cardId(id), "paid", "false")) {
            o.addProperty("paid", "true");
            JsonObject credit = st.find("credits", "cdid", s(o, "cdid"));
            benefits.addCredit(user, s(o, "cdid"), l(o, "credit_value"), "Top up (LINE Pay)");
            addFeed(user, s(credit, "card_id"), "credits", "Top up " + l(o, "credit_value") + " " + s(credit, "credit_unit"), s(o, "cdid"));
            paid = true;
        }
        return paid;
    }

    private JsonObject subscribeByTicket(Server.Req r, String user) {
        JsonObject t = st.find("subscribe_tickets", "serial", String.valueOf(r.get("serial")));
        if (t == null) {
            return fail(404, "Invalid ticket");
        }
        if (!s(t, "used_by").isEmpty()) {
            return fail(409, "This ticket has already been used");
        }
        if (r.get("card_id") != null && !r.get("card_id").isEmpty() && !cardId(r.get("card_id")).equals(s(t, "card_id"))) {
            return fail(400, "This ticket is for another card");
        }
        JsonObject c = st.card(s(t, "card_id"));
        t.addProperty("used_by", user);
        addHolding(user, c, "Y");
        return ok("msg", "You have got " + s(c, "name"), "card_id", s(c, "card_id"));
    }

    private JsonObject subscribePrivate(Server.Req r, String user) {
        JsonObject c = st.card(r.get("card_id"));
        if (c == null || !c.has("private_code") || !s(c, "private_code").equals(r.get("totp"))) {
            return fail(401, "Invalid code");
        }
        addHolding(user, c, "Y");
        return ok("msg", "You have got " + s(c, "name"), "card_id", s(c, "card_id"));
    }

    private JsonObject cardByCustomId(Server.Req r, String user) {
        String custom = String.valueOf(r.get("custom_id"));
        JsonObject c = st.card(custom);
        if (c == null) {
            c = st.find("cards", "custom_id", custom);
        }
        if (c == null) {
            return fail(404, "Card not found");
        }
        JsonObject h = activeHolding(user, s(c, "card_id"));
        return ok("data", onlineCardOfUser(h != null ? h : obj("card_id", s(c, "card_id")), "A"));
    }

    private JsonObject addCardComment(Server.Req r, String user) {
        String id = String.valueOf(r.get("card_id"));
        JsonObject target = photoCard(user, id);
        if (target == null) {
            target = activeHolding(user, id);
        }
        if (target == null) {
            return obj("msg", "Card not found", "result", "Failed");
        }
        String comment = r.get("comment") == null ? "" : r.get("comment");
        long now = st.tick();
        target.addProperty("description", comment);
        target.addProperty("changed", now);
        String feedId = st.newId();
        String image = saveUpload(r, "image", "client/getnoteimg/" + feedId);
        st.table("notes").add(obj("feed_id", feedId, "user", user, "card_id", s(target, "card_id"),
                "type", "comment", "detail", comment, "image", image, "created", now));
        return obj("msg", "Success", "result", "Success");
    }

    /** Keeps an uploaded file under the key and returns its path ("" without a file). */
    private String saveUpload(Server.Req r, String part, String key) {
        byte[] bytes = r.files.get(part);
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        st.uploads.put(key, bytes);
        return key + "/full";
    }

    // ---- online cards ----

    private String subscribedState(String user, String id) {
        JsonObject h = user == null ? null : holding(user, id);
        return h == null ? "N" : s(h, "state");
    }

    private JsonObject onlineCards(Server.Req r, String user) {
        String category = r.get("category"), keyword = r.get("keyword"), mode = r.get("mode");
        String kw = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        List<JsonObject> list = st.rows("cards", c -> !s(c, "publish").equals("N")
                && (category == null || category.isEmpty() || category.equals("0") || s(c, "cat_id").equals(category))
                && (kw.isEmpty() || (s(c, "name") + " " + s(c, "description") + " " + s(c, "tags")).toLowerCase(Locale.ROOT).contains(kw))
                && (!"featured".equals(mode) || yes(c, "featured"))
                && (!"notown".equals(mode) || subscribedState(user, s(c, "card_id")).equals("N")));
        if (r.get("lat") != null && r.get("lon") != null) {
            double lat = doubleOf(r.get("lat")), lon = doubleOf(r.get("lon"));
            list.sort(Comparator.comparingDouble(c -> c.has("lat") ? distanceKm(lat, lon, d(c, "lat"), d(c, "lon")) : 1e9));
        }
        JsonArray cards = arr(offsetPage(list, longOf(r.get("offset"))), c -> {
            String id = s(c, "card_id");
            JsonObject h = user == null ? null : holding(user, id);
            return obj("card_id", id, "name", s(c, "name"), "description", description(c), "cat_id", s(c, "cat_id"),
                    "price", String.valueOf(l(c, "price")), "image", cardImage(id), "merchant", merchant(c),
                    "subscribed", subscribedState(user, id), "expired", l(h, "expire_date"),
                    "status", s(c, "status"), "full", yes(c, "full") ? "Y" : "N",
                    "self_subscribe", s(c, "self_subscribe").equals("N") ? "N" : "Y");
        });
        return obj("msg", "OK", "code", 200, "total", list.size(), "cards", cards);
    }

    private static String description(JsonObject c) {
        return c.has("description") ? s(c, "description") : s(c, "name") + " member card";
    }

    private static String merchant(JsonObject c) {
        return c.has("merchant") ? s(c, "merchant") : s(c, "name");
    }

    private JsonObject onlineCardDetail(Server.Req r, String user) {
        JsonObject c = st.card(r.get("card_id"));
        if (c == null) {
            return fail(404, "Card not found");
        }
        String id = s(c, "card_id");
        JsonObject h = user == null ? null : activeHolding(user, id);
        JsonObject plastic = h == null ? null : st.find("plastic_cards", "card_id", id, "user", user);
        return obj("msg", "OK", "benefits", c.has("benefits") ? s(c, "benefits") : "Collect points with every purchase",
                "cat_id", s(c, "cat_id"), "code", num(id), "created", String.valueOf(l(c, "created")),
                "description", description(c), "expired", String.valueOf(l(h, "expire_date")),
                "greeting_msg", "Welcome to " + s(c, "name"), "merchant_name", merchant(c),
                "merchant_tel", "020000000", "merchant_url", "https://example.com/", "mid", num(id),
                "name", s(c, "name"), "need_verify", "N", "period", c.has("period") ? s(c, "period") : "0",
                "image", cardImage(id), "price", String.valueOf(l(c, "price")), "status", "A",
                "subscribed", subscribedState(user, id), "updated", String.valueOf(l(c, "img_updated")),
                "ooi_id", s(c, "ooi_id"), "tags", s(c, "tags"), "img_updated", String.valueOf(l(c, "img_updated")),
                "publish", s(c, "publish").equals("N") ? "N" : "Y",
                "self_subscribe", s(c, "self_subscribe").equals("N") ? "N" : "Y",
                "level_id", h == null ? "" : s(c, "level_id"), "level", h == null ? "" : s(c, "level"),
                "branch", h == null ? "" : s(c, "branch"), "referrer_code", s(h, "referrer"),
                "plastic_card_img", plastic == null ? "" : "client/getplasticimg/" + num(id) + "/front",
                "plastic_back", plastic == null ? "" : "client/getplasticimg/" + num(id) + "/back",
                "plastic_card_no", plastic == null ? "" : s(plastic, "barcode"),
                "verify_code", s(h, "verify_code"));
    }

    private JsonObject news() {
        List<JsonObject> rows = new ArrayList<>(st.table("news"));
        rows.sort(Comparator.comparingLong((JsonObject o) -> l(o, "created")).reversed());
        return obj("msg", "OK", "news", arr(rows, n -> obj("news_id", s(n, "news_id"), "card_id", s(n, "card_id"),
                "card_name", s(st.card(s(n, "card_id")), "name"), "created", String.valueOf(l(n, "created")),
                "img_path", s(n, "img_path"), "link", s(n, "link"), "size", s(n, "size"), "type", s(n, "type"))));
    }

    // ---- feeds, likes, comments ----

    private JsonObject reads(String user, String cardId) {
        JsonObject r = st.find("reads", "user", user, "card_id", cardId);
        if (r == null) {
            r = obj("user", user, "card_id", cardId, "feeds", 0, "helpdesk", 0);
            st.table("reads").add(r);
        }
        return r;
    }

    boolean hidden(String user, String feedId) {
        return user != null && st.find("hidden", "user", user, "feed_id", feedId) != null;
    }

    /** The card's feed as the user sees it: its posts/images/links, the user's own point and credit feeds, coupons. */
    private List<JsonObject> cardFeed(String user, String cardId) {
        List<JsonObject> list = st.rows("feeds", f -> s(f, "card_id").equals(cardId)
                && (s(f, "user").isEmpty() || s(f, "user").equals(user)) && !hidden(user, s(f, "feed_id")));
        for (JsonObject c : st.all("coupons", "card_id", cardId)) {
            if (!hidden(user, s(c, "coupon_id"))) {
                list.add(benefits.couponFeed(c, user));
            }
        }
        return list;
    }

    private int unreadFeeds(String user, String cardId) {
        long read = l(reads(user, cardId), "feeds");
        return (int) cardFeed(user, cardId).stream().filter(f -> l(f, "created") > read).count();
    }

    private int unreadHelpdesk(String user, String cardId) {
        long read = l(reads(user, cardId), "helpdesk");
        return (int) st.all("helpdesk", "user", user, "card_id", cardId).stream()
                .filter(m -> s(m, "user_type").equals("admin") && l(m, "timestamp") > read).count();
    }

    private JsonObject feedJson(JsonObject f, String user, long readUntil) {
        String id = s(f, "feed_id");
        int likes = st.all("likes", "feed_id", id).size();
        List<JsonObject> comments = st.all("post_comments", "feed_id", id);
        JsonObject out = obj("feed_id", id, "card_id", s(f, "card_id"), "detail", s(f, "detail"),
                "created", l(f, "created"), "expired", l(f, "expired"), "link", s(f, "link"),
                "status", f.has("status") ? s(f, "status") : "A", "type", s(f, "type"),
                "be_read", l(f, "created") <= readUntil ? "1" : "0", "image", s(f, "image"),
                "source_id", f.has("source_id") ? s(f, "source_id") : id,
                "liked", user != null && st.find("likes", "feed_id", id, "user", user) != null ? 1 : 0,
                "commented", comments.stream().anyMatch(c -> s(c, "user").equals(user)) ? 1 : 0,
                "like_count", l(f, "like_count") + likes, "comment_count", comments.size());
        for (String k : new String[]{"begin_date", "used", "limit_no", "limited", "usable_day"}) {
            if (f.has(k)) {
                out.add(k, f.get(k));
            }
        }
        return out;
    }

    private JsonObject feeds(Server.Req r, String user) {
        String cardId = cardId(r.get("card_id"));
        String app = r.get("app") == null ? "default" : r.get("app");
        long to = longOf(r.get("to")), from = longOf(r.get("from"));
        List<JsonObject> list;
        if (app.equals("comment")) {
            // a photo card's notes keep its plain numeric id
            list = st.rows("notes", n -> s(n, "user").equals(user) && (s(n, "card_id").equals(cardId)
                    || s(n, "card_id").equals(r.get("card_id"))) && !yes(n, "deleted"));
        } else if (app.equals("coupon")) {
            list = st.all("coupons", "card_id", cardId).stream().map(c -> benefits.couponFeed(c, user)).collect(Collectors.toList());
        } else {
            list = cardFeed(user, cardId);
        }
        long readUntil = user == null ? Long.MAX_VALUE : l(reads(user, cardId), "feeds");
        JsonObject unread = obj("feed", user == null ? 0 : unreadFeeds(user, cardId),
                "helpdesk", user == null ? 0 : unreadHelpdesk(user, cardId));
        JsonArray out = arr(olderPage(list, "created", to), f -> feedJson(f, user, readUntil));
        if (user != null && app.equals("default") && !(to == 1 && from == 1)) {
            reads(user, cardId).addProperty("feeds", st.now());
        }
        return obj("msg", "OK", "code", 200, "feeds", out, "unread_apps", unread);
    }

    private JsonObject allPosts(Server.Req r, String user) {
        Set<String> held = st.all("holdings", "user", user, "state", "Y").stream()
                .map(h -> s(h, "card_id")).collect(Collectors.toSet());
        List<JsonObject> posts = st.rows("feeds", f -> s(f, "type").equals("post") && held.contains(s(f, "card_id"))
                && !hidden(user, s(f, "feed_id")));
        JsonArray out = arr(olderPage(posts, "created", longOf(r.get("to"))), f -> {
            JsonObject j = feedJson(f, user, l(reads(user, s(f, "card_id")), "feeds"));
            j.addProperty("card_id", num(s(f, "card_id")));
            return j;
        });
        return obj("msg", "OK", "feeds", out);
    }

    JsonObject addFeed(String user, String cardId, String type, String detail, String sourceId) {
        JsonObject f = obj("feed_id", st.newId(), "card_id", cardId, "user", user, "type", type, "detail", detail,
                "created", st.tick(), "source_id", sourceId);
        st.table("feeds").add(f);
        return f;
    }

    private JsonObject updateFeed(Server.Req r, String user) {
        String id = String.valueOf(r.get("feed_id")), action = String.valueOf(r.get("action"));
        JsonObject feed = st.find("feeds", "feed_id", id);
        JsonObject note = st.find("notes", "feed_id", id, "user", user);
        JsonObject coupon = st.find("coupons", "coupon_id", id);
        if (feed == null && note == null && coupon == null) {
            return fail(404, "Feed not found");
        }
        switch (action) {
            case "like":
                if (st.find("likes", "feed_id", id, "user", user) == null) {
                    st.table("likes").add(obj("feed_id", id, "user", user));
                }
                break;
            case "unlike":
                st.table("likes").removeIf(x -> s(x, "feed_id").equals(id) && s(x, "user").equals(user));
                break;
            case "delete":
                if (note != null) {
                    note.addProperty("deleted", true);
                } else {
                    st.table("hidden").add(obj("feed_id", id, "user", user));
                }
                break;
            case "share":
                break;
            case "comment":
                String cid = st.newId();
                st.table("post_comments").add(obj("cid", cid, "feed_id", id, "user", user,
                        "comment", r.get("comment") == null ? "" : r.get("comment"),
                        "image", saveUpload(r, "image", "client/getcommentimg/" + cid), "created", st.tick()));
                break;
            default:
                return fail(400, "Unknown action " + action);
        }
        return obj("result", "Success", "msg", "Success");
    }

    private JsonObject postComments(Server.Req r, String user) {
        String id = String.valueOf(r.get("pid"));
        JsonObject feed = st.find("feeds", "feed_id", id);
        if (feed == null) {
            return obj("msg", "Post not found", "result", "Failed");
        }
        List<JsonObject> all = st.all("post_comments", "feed_id", id);
        JsonArray comments = arr(olderPage(all, "created", longOf(r.get("to"))), c -> {
            JsonObject u = st.user(s(c, "user"));
            return obj("cid", s(c, "cid"), "comment", s(c, "comment"), "name", (s(u, "fname") + " " + s(u, "lname")).trim(),
                    "created", String.valueOf(l(c, "created")), "image", s(c, "image"), "uid", s(u, "uid"));
        });
        return obj("msg", "OK", "comments", comments, "comment_count", all.size(),
                "like_count", l(feed, "like_count") + st.all("likes", "feed_id", id).size());
    }

    private JsonObject deletePostComment(Server.Req r, String user) {
        String cid = String.valueOf(r.get("cid"));
        boolean removed = "delete".equals(r.get("action"))
                && st.table("post_comments").removeIf(c -> s(c, "cid").equals(cid) && s(c, "user").equals(user));
        return removed ? obj("result", "Success", "msg", "Success") : fail(404, "Comment not found");
    }

    // ---- helpdesk (api/helpdesk/...) ----

    String helpdesk(String name, Server.Req r) {
        String user = userOf(r);
        JsonObject out;
        if (name.equals("checkinvalidapp")) {
            out = obj("result", "Success", "invalid", "N");
        } else if (user == null) {
            out = obj("result", "Failed", "msg", "Access Denied");
        } else if (name.equals("getmsg")) {
            String cardId = cardId(r.get("card_id"));
            long to = longOf(r.get("to"));
            List<JsonObject> page = olderPage(st.all("helpdesk", "user", user, "card_id", cardId), "timestamp", to);
            if (to <= 0) {
                reads(user, cardId).addProperty("helpdesk", st.now());
            }
            out = obj("result", arr(page, m -> obj("msg_id", s(m, "msg_id"), "timestamp", l(m, "timestamp"),
                    "msg", s(m, "msg"), "image", s(m, "image"), "user_type", s(m, "user_type"), "username", s(m, "username"))));
        } else if (name.equals("postmsg")) {
            String id = st.newId();
            st.table("helpdesk").add(obj("msg_id", id, "card_id", cardId(r.get("card_id")), "user", user,
                    "user_type", "user", "username", user, "msg", r.get("msg") == null ? "" : r.get("msg"),
                    "image", saveUpload(r, "image", "client/gethelpdeskimg/" + id), "timestamp", st.tick()));
            out = obj("result", "Success", "msg", "Success");
        } else {
            out = obj("result", "Failed", "msg", "Unknown API " + name);
        }
        return gson.toJson(out);
    }

    // ---- photo cards (the photo-card upload) ----

    /**
     * Saves a photo card and its image list; answers "cardid:fids:orders:version". New images (fids
     * the server does not know) take the uploaded files imagefile0.. in order, "-fid" removes one.
     */
    String photoCardSync(Server.Req r) {
        String user = userOf(r);
        if (user == null) {
            return "Access Denied";
        }
        String nid = r.get("nid") == null ? "" : r.get("nid");
        JsonObject card = nid.isEmpty() ? null : photoCard(user, nid);
        if (card == null) {
            if (!nid.isEmpty()) {
                return "Card not found";
            }
            card = obj("user", user, "card_id", st.newId(), "images", new JsonArray(), "created", longOf(r.get("createDate")));
            st.table("photo_cards").add(card);
        }
        String category = r.get("tags") == null || r.get("tags").isEmpty() ? "others" : r.get("tags");
        JsonObject cat = st.find("categories", "name", category);
        card.addProperty("name", r.get("title") == null ? "" : r.get("title"));
        card.addProperty("category", category);
        card.addProperty("cat_id", cat == null ? "8" : s(cat, "cat_id"));
        card.addProperty("unique_id", longOf(r.get("uniqueId")));
        String[] fids = split(r.get("fid")), orders = split(r.get("order")), defaults = split(r.get("defaultOrder"));
        JsonArray images = card.getAsJsonArray("images");
        int file = 0;
        for (int i = 0; i < fids.length; i++) {
            String fid = fids[i];
            if (fid.startsWith("-")) {
                images.asList().removeIf(e -> s(e.getAsJsonObject(), "fid").equals(fid.substring(1)));
                continue;
            }
            JsonObject image = null;
            for (JsonElement e : images) {
                if (s(e.getAsJsonObject(), "fid").equals(fid)) {
                    image = e.getAsJsonObject();
                }
            }
            if (image == null) {
                image = obj("fid", st.newId());
                byte[] bytes = r.files.get("imagefile" + file++);
                if (bytes != null && bytes.length > 0) {
                    st.uploads.put("client/getphotocardimg/" + s(image, "fid"), bytes);
                }
                images.add(image);
            }
            image.addProperty("order", i < orders.length ? longOf(orders[i]) : i + 1);
            image.addProperty("thumb", i < defaults.length ? longOf(defaults[i]) : 0);
        }
        List<JsonObject> sorted = new ArrayList<>();
        images.forEach(e -> sorted.add(e.getAsJsonObject()));
        sorted.sort(Comparator.comparingLong(o -> l(o, "order")));
        long version = st.tick();
        card.addProperty("changed", version);
        return s(card, "card_id") + ":" + sorted.stream().map(o -> s(o, "fid")).collect(Collectors.joining(","))
                + ":" + sorted.stream().map(o -> String.valueOf(l(o, "order"))).collect(Collectors.joining(","))
                + ":" + version;
    }

    private static String[] split(String list) {
        return list == null || list.isEmpty() ? new String[0] : list.split(",");
    }
}
