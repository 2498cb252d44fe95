package com.synera.cards.stubserver;

import static com.synera.cards.stubserver.State.cardId;
import static com.synera.cards.stubserver.State.d;
import static com.synera.cards.stubserver.State.l;
import static com.synera.cards.stubserver.State.longOf;
import static com.synera.cards.stubserver.State.obj;
import static com.synera.cards.stubserver.State.s;
import static com.synera.cards.stubserver.State.yes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

/**
 * A stand-in for the card server, for local runs and tests: the API calls of a card's benefits
 * (coupons, points and rewards, credits, QR verify code, plastic card, referrer) and of its shop
 * (products, cart, orders). Api routes the calls here; each answer is built from the State.
 */
final class Benefits {

    private static final String[] STATUS_NAMES = {"O", "In cart", "N", "Waiting for payment", "P", "Paid",
            "C", "Completed", "R", "Refunded", "I", "Cancelled"};

    private final State st;
    private final Api api;

    Benefits(State state, Api api) {
        this.st = state;
        this.api = api;
    }

    // ---- coupons ----

    private List<JsonObject> couponUses(String user, String couponId) {
        return st.all("coupon_uses", "user", user, "coupon_id", couponId);
    }

    private boolean couponOpen(JsonObject c) {
        long now = st.now();
        return l(c, "begin_date") <= now && (l(c, "expired") <= 0 || l(c, "expired") > now);
    }

    private JsonArray usableDays(JsonObject c) {
        return c.has("usable_day") && c.get("usable_day").isJsonArray() ? c.getAsJsonArray("usable_day") : null;
    }

    /**
     * A coupon as a feed row (get_feeds) with the user's use count. "limited" Y would mark a coupon
     * given out to its limit for everyone (the app then shows it "Fully redeemed"); the stand-in
     * keeps no such quota.
     */
    JsonObject couponFeed(JsonObject c, String user) {
        int used = user == null ? 0 : couponUses(user, s(c, "coupon_id")).size();
        JsonArray days = usableDays(c);
        if (days == null) {
            days = (JsonArray) State.json(Arrays.asList("MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"));
        }
        return obj("feed_id", s(c, "coupon_id"), "card_id", s(c, "card_id"), "type", "coupon", "detail", s(c, "detail"),
                "created", l(c, "created"), "expired", l(c, "expired"), "image", s(c, "image"), "link", "",
                "status", used >= l(c, "limit_no") ? "U" : "A", "source_id", s(c, "coupon_id"),
                "begin_date", l(c, "begin_date"), "used", used, "limit_no", l(c, "limit_no"), "limited", "N",
                "usable_day", days);
    }

    JsonObject coupons(Server.Req r, String user) {
        String cardId = cardId(r.get("card_id"));
        boolean validOnly = "V".equals(r.get("filter"));
        List<JsonObject> list = st.rows("coupons", c -> s(c, "card_id").equals(cardId) && !api.hidden(user, s(c, "coupon_id"))
                && (!validOnly || (couponOpen(c) && couponUses(user, s(c, "coupon_id")).size() < l(c, "limit_no"))));
        JsonArray data = Api.arr(api.olderPage(list, "created", longOf(r.get("to"))), c -> {
            List<JsonObject> uses = couponUses(user, s(c, "coupon_id"));
            long updated = uses.stream().mapToLong(u -> l(u, "used_date")).max().orElse(l(c, "created"));
            return obj("source_id", s(c, "coupon_id"), "detail", s(c, "detail"), "created", l(c, "created"),
                    "expired", l(c, "expired"), "status", uses.size() >= l(c, "limit_no") ? "U" : "A",
                    "image", s(c, "image"), "begin_date", l(c, "begin_date"), "limit_no", l(c, "limit_no"),
                    "limited", "N", "usable_day", usableDays(c), "total_count", l(c, "limit_no"),
                    "available_count", Math.max(0, l(c, "limit_no") - uses.size()), "updated", updated);
        });
        return Api.ok("data", data);
    }

    /**
     * Uses a coupon. The code is what the app built or scanned, "...UC:9<card number>:<coupon id>:..."
     * (the first character of the card part is a type digit); feed_id, when sent, names the coupon.
     */
    JsonObject useCode(Server.Req r, String user) {
        String code = String.valueOf(r.get("code"));
        List<String> parts = Arrays.asList(code.replaceFirst("^[a-z]+://", "").split(":"));
        int uc = parts.indexOf("UC");
        String couponId = r.get("feed_id") != null && !r.get("feed_id").isEmpty() ? r.get("feed_id")
                : uc >= 0 && parts.size() > uc + 2 ? parts.get(uc + 2) : code;
        String cardPart = uc >= 0 && parts.size() > uc + 1 && parts.get(uc + 1).length() > 1
                ? cardId(parts.get(uc + 1).substring(1).replaceFirst("^0+(?=\\d)", "")) : null;
        JsonObject c = st.find("coupons", "coupon_id", couponId.replaceFirst("^0+(?=\\d)", ""));
        if (c == null || api.activeHolding(user, s(c, "card_id")) == null
                || (cardPart != null && !cardPart.equals(s(c, "card_id")))) {
            return Api.fail(404, "Invalid coupon");
        }
        if (!couponOpen(c)) {
            return Api.fail(410, "This coupon has expired");
        }
        JsonArray days = usableDays(c);
        String today = LocalDate.now().getDayOfWeek().name().substring(0, 3);
        if (days != null && !days.contains(new JsonPrimitive(today))) {
            return Api.fail(403, "This coupon can not be used today");
        }
        if (couponUses(user, s(c, "coupon_id")).size() >= l(c, "limit_no")) {
            return Api.fail(409, "This coupon has been used");
        }
        String tx = "U" + st.newId();
        st.table("coupon_uses").add(obj("user", user, "coupon_id", s(c, "coupon_id"), "code", tx, "used_date", st.tick()));
        return obj("result", "Success", "msg", "Coupon used", "code", tx);
    }

    JsonObject couponUsage(Server.Req r, String user) {
        List<JsonObject> uses = couponUses(user, String.valueOf(r.get("coupon_id")));
        return Api.ok("data", obj("usage", Api.arr(uses, u -> obj("code", s(u, "code"), "used_date", l(u, "used_date")))));
    }

    // ---- points and rewards ----

    private long pointBalance(String user, String cardId) {
        return st.all("points", "user", user, "card_id", cardId).stream().mapToLong(p -> l(p, "amount")).sum();
    }

    private JsonObject addPoints(String user, String cardId, long amount, String name) {
        JsonObject p = obj("transaction_id", "P" + st.newId(), "user", user, "card_id", cardId,
                "amount", amount, "name", name, "at", st.tick());
        st.table("points").add(p);
        return p;
    }

    JsonObject points(Server.Req r, String user) {
        String cardId = cardId(r.get("card_id")), filter = r.get("filter");
        if (api.activeHolding(user, cardId) == null) {
            return Api.fail(404, "Card not found");
        }
        List<JsonObject> rows = st.all("points", "user", user, "card_id", cardId);
        rows.sort(Comparator.comparingLong(p -> l(p, "at")));
        JsonArray history = new JsonArray();
        long balance = 0, filtered = 0;
        for (JsonObject p : rows) {
            balance += l(p, "amount");
            if (filter == null || filter.isEmpty() || (filter.equals("U") ? l(p, "amount") < 0 : l(p, "amount") > 0)) {
                filtered += Math.abs(l(p, "amount"));
                history.add(obj("transaction_id", s(p, "transaction_id"), "amount", l(p, "amount"), "at", l(p, "at"),
                        "name", s(p, "name"), "balance", balance));
            }
        }
        JsonArray newest = new JsonArray();
        for (int i = history.size() - 1; i >= 0; i--) {
            newest.add(history.get(i));
        }
        // With a filter the app shows "now" as the points received (G) or used (U).
        boolean all = filter == null || filter.isEmpty();
        return Api.ok("data", obj("now", all ? balance : filtered, "expiring", 0, "history", newest));
    }

    JsonObject addPointTicket(Server.Req r, String user) {
        String serial = String.valueOf(r.get("serial"));
        if (serial.startsWith("TK:")) {
            serial = serial.split(":")[1];
        }
        JsonObject t = st.find("point_tickets", "serial", serial);
        if (t == null) {
            return Api.fail(404, "Invalid ticket");
        }
        if (!s(t, "used_by").isEmpty()) {
            return Api.fail(409, "This ticket has already been used");
        }
        String cardId = r.get("card_id") == null || r.get("card_id").isEmpty() ? s(t, "card_id") : cardId(r.get("card_id"));
        if (!cardId.equals(s(t, "card_id"))) {
            return Api.fail(400, "This ticket is for another card");
        }
        if (api.activeHolding(user, cardId) == null) {
            return Api.fail(403, "Please add the card first");
        }
        t.addProperty("used_by", user);
        long amount = l(t, "points");
        addPoints(user, cardId, amount, "Ticket " + serial);
        api.addFeed(user, cardId, "point", "You got " + amount + " points", serial);
        return Api.ok("msg", "You got " + amount + " points", "data", obj("card_id", cardId,
                "new", String.valueOf(amount), "now", String.valueOf(pointBalance(user, cardId))));
    }

    JsonObject usePointProduct(Server.Req r, String user) {
        String cardId = cardId(r.get("card_id")), ppId = String.valueOf(r.get("pp_id"));
        JsonObject reward = st.find("rewards", "reward_id", ppId, "card_id", cardId);
        JsonObject product = st.find("point_products", "pp_id", ppId, "card_id", cardId);
        if (reward == null && product == null) {
            return Api.fail(404, "Product not found");
        }
        if (api.activeHolding(user, cardId) == null) {
            return Api.fail(403, "Please add the card first");
        }
        if (reward != null && yes(reward, "require_id") && (r.get("thaiid") == null || r.get("thaiid").isEmpty())) {
            return Api.fail(312, "Please enter your ID card number");
        }
        long cost = reward != null ? -l(reward, "point_amount") : l(product, "points");
        String name = reward != null ? s(reward, "name") : s(product, "name");
        if (pointBalance(user, cardId) < cost) {
            return Api.fail(400, "Not enough points");
        }
        JsonObject p = addPoints(user, cardId, -cost, name);
        st.table("point_uses").add(obj("tid", s(p, "transaction_id"), "user", user, "card_id", cardId, "status", "W"));
        return Api.ok("msg", "Success", "data", obj("card_id", cardId, "new", String.valueOf(-cost),
                "now", String.valueOf(pointBalance(user, cardId)), "transaction_id", s(p, "transaction_id"),
                "remark", reward != null ? s(reward, "remark") : ""));
    }

    JsonObject confirmUsePoint(Server.Req r, String user) {
        JsonObject use = st.find("point_uses", "tid", String.valueOf(r.get("tid")), "user", user);
        if (use == null) {
            return Api.fail(404, "Transaction not found");
        }
        use.addProperty("status", String.valueOf(r.get("status")));
        return Api.ok();
    }

    JsonObject rewards(Server.Req r) {
        List<JsonObject> list = st.all("rewards", "card_id", cardId(r.get("card_id")));
        list.sort(Comparator.comparingLong(x -> l(x, "priority")));
        return Api.ok("data", Api.arr(list, x -> obj("reward_id", s(x, "reward_id"), "card_id", s(x, "card_id"),
                "name", s(x, "name"), "point_amount", l(x, "point_amount"),
                "display_amount", String.valueOf(-l(x, "point_amount")), "image_path", s(x, "image_path"),
                "expire_date", l(x, "expire_date"), "priority", l(x, "priority"), "remark", s(x, "remark"))));
    }

    // ---- credits ----

    private double creditBalance(String user, String cdid) {
        return st.all("credit_history", "user", user, "cdid", cdid).stream().mapToDouble(c -> d(c, "amount")).sum();
    }

    void addCredit(String user, String cdid, double amount, String name) {
        st.table("credit_history").add(obj("transaction_id", "C" + st.newId(), "user", user, "cdid", cdid,
                "amount", amount, "name", name, "at", st.tick()));
    }

    JsonObject credits(Server.Req r, String user) {
        return Api.ok("data", Api.arr(st.all("credits", "card_id", cardId(r.get("card_id"))), c -> obj("cdid", s(c, "cdid"),
                "credit_name", s(c, "credit_name"), "credit_unit", s(c, "credit_unit"),
                "amount", creditBalance(user, s(c, "cdid")), "can_buy", s(c, "can_buy"))));
    }

    JsonObject creditsUsage(Server.Req r, String user) {
        String cdid = String.valueOf(r.get("cdid"));
        if (st.find("credits", "cdid", cdid) == null) {
            return Api.fail(404, "Credit not found");
        }
        List<JsonObject> rows = st.all("credit_history", "user", user, "cdid", cdid);
        rows.sort(Comparator.comparingLong((JsonObject c) -> l(c, "at")).reversed());
        return Api.ok("data", obj("now", creditBalance(user, cdid), "expiring", 0, "history", Api.arr(rows, c -> obj(
                "transaction_id", s(c, "transaction_id"), "amount", d(c, "amount"), "name", s(c, "name"), "at", l(c, "at")))));
    }

    JsonObject creditsPrice(Server.Req r) {
        JsonObject credit = st.find("credits", "cdid", String.valueOf(r.get("cdid")));
        if (credit == null) {
            return Api.fail(404, "Credit not found");
        }
        return Api.ok("data", Api.arr(st.all("credit_prices", "cdid", s(credit, "cdid")), p -> obj("cdpid", s(p, "cdpid"),
                "card_id", s(credit, "card_id"), "cdid", s(p, "cdid"), "name", s(p, "name"), "currency", s(p, "currency"),
                "credit_value", d(p, "credit_value"), "canbuy", s(credit, "can_buy"), "gateway", p.get("gateway"),
                "price", d(p, "price"))));
    }

    /** A LINE Pay order: stays unpaid (the web page only waits) until markPaid. */
    JsonObject createCreditsOrder(Server.Req r, String user) {
        JsonObject price = st.find("credit_prices", "cdpid", String.valueOf(r.get("cdpid")), "cdid", String.valueOf(r.get("cdid")));
        JsonObject credit = price == null ? null : st.find("credits", "cdid", s(price, "cdid"));
        if (credit == null || !yes(credit, "can_buy")) {
            return Api.fail(404, "This package can not be bought");
        }
        String orderId = st.newId();
        st.table("credit_orders").add(obj("order_id", orderId, "user", user, "card_id", s(credit, "card_id"),
                "cdid", s(credit, "cdid"), "cdpid", s(price, "cdpid"), "credit_value", d(price, "credit_value"),
                "paid", "false", "created", st.tick()));
        return Api.ok("data", obj("web", r.base + "payment/linepay/" + orderId, "app", "line://pay/payment/" + orderId));
    }

    JsonObject creditsByPromptpay(Server.Req r, String user) {
        JsonObject credit = st.find("credits", "promptpay", String.valueOf(r.get("promptpay")));
        if (credit == null) {
            return Api.fail(404, "PromptPay ID not found");
        }
        boolean holds = api.activeHolding(user, s(credit, "card_id")) != null;
        JsonArray data = new JsonArray();
        data.add(obj("cdid", s(credit, "cdid"), "card_id", s(credit, "card_id"),
                "credit_name", s(credit, "credit_name"), "credit_unit", s(credit, "credit_unit")));
        return obj("code", holds ? 200 : 252, "msg", holds ? "OK" : "Please add the card first", "data", data);
    }

    // ---- card extras: QR verify code, plastic card, referrer ----

    JsonObject qrVerifyCode(Server.Req r, String user) {
        JsonObject h = api.activeHolding(user, r.get("card_id"));
        if (h == null) {
            return Api.fail(404, "Card not found");
        }
        String otp = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        h.addProperty("verify_code", otp);
        return Api.ok("data", obj("code", otp, "verifycode", s(st.user(user), "uid") + ":" + otp,
                "displaycode", otp.substring(0, 3) + " " + otp.substring(3)));
    }

    JsonObject bindPlastic(Server.Req r, String user) {
        JsonObject h = api.activeHolding(user, r.get("card_id"));
        if (h == null) {
            return Api.fail(404, "Card not found");
        }
        JsonObject p = st.find("plastic_cards", "card_id", s(h, "card_id"), "barcode", String.valueOf(r.get("card_barcode")));
        if (p == null) {
            return Api.fail(404, "Invalid card number");
        }
        if (!s(p, "user").isEmpty() && !s(p, "user").equals(user)) {
            return Api.fail(409, "This card number is already in use");
        }
        p.addProperty("user", user);
        p.addProperty("profile", String.valueOf(r.get("profile")));
        h.addProperty("changed", st.tick());
        return Api.ok();
    }

    JsonObject unbindPlastic(Server.Req r, String user) {
        JsonObject p = st.find("plastic_cards", "card_id", cardId(r.get("card_id")),
                "barcode", String.valueOf(r.get("card_barcode")), "user", user);
        if (p == null) {
            return Api.fail(404, "This card number is not bound");
        }
        p.remove("user");
        return Api.ok();
    }

    JsonObject bindReferrer(Server.Req r, String user) {
        JsonObject h = api.activeHolding(user, r.get("card_id"));
        if (h == null) {
            return Api.fail(404, "Card not found");
        }
        if (!s(h, "referrer").isEmpty()) {
            return Api.fail(409, "A referrer is already set");
        }
        String code = String.valueOf(r.get("referrer_code")).trim();
        JsonObject referrer = st.rows("users", u -> code.matches("\\d+") && Long.parseLong(code) == l(u, "uid"))
                .stream().findFirst().orElse(null);
        if (referrer == null) {
            return Api.fail(404, "Referrer not found");
        }
        if (s(referrer, "user").equals(user)) {
            return Api.fail(400, "You can not refer yourself");
        }
        h.addProperty("referrer", code);
        return Api.ok();
    }

    // ---- shop ----

    JsonObject productCategories(Server.Req r) {
        String cardId = cardId(r.get("card_id"));
        return Api.ok("data", Api.arr(st.all("product_categories", "card_id", cardId), c -> obj("id", s(c, "id"),
                "name", s(c, "name"), "thumbnail", s(c, "thumbnail"), "product_count",
                String.valueOf(st.all("products", "card_id", cardId, "category", s(c, "id")).size()))));
    }

    private JsonObject productJson(JsonObject p) {
        String id = s(p, "credit_product_id");
        JsonObject card = st.card(s(p, "card_id"));
        JsonObject credit = st.find("credits", "card_id", s(p, "card_id"));
        boolean tryable = yes(p, "try");
        String image = "client/getproductimg/" + id + "/full";
        JsonObject o = obj("credit_product_id", id, "product_name", s(p, "product_name"),
                "description", s(p, "description"), "detail", p.has("detail") ? s(p, "detail") : s(p, "description"),
                "cdid", s(credit, "cdid"), "credit_name", s(credit, "credit_name"), "credit_unit", s(credit, "credit_unit"),
                "image", image, "images", State.json(Arrays.asList(image, "client/getproductimg/" + id + "/2")),
                "product_price", s(p, "product_price"), "price_before_discount", s(p, "price_before_discount"),
                "currency", "THB", "try", tryable ? "Y" : "N",
                "can_buy", Api.apps(card).contains(new JsonPrimitive("shop_buy")) ? "Y" : "N");
        if (tryable) {
            o.addProperty("image_try", "client/getproductimg/" + id + "/try");
            o.addProperty("image_guide", "client/getproductimg/" + id + "/guide");
            o.addProperty("image_logo", "client/getproductimg/" + id + "/logo");
        }
        return o;
    }

    /** Products of a card; category "-1" is every category, keyword "#tag" a tagged list ("#*" all). */
    JsonObject products(Server.Req r, boolean forYou) {
        String cardId = cardId(r.get("card_id")), category = r.get("category");
        String kw = r.get("keyword") == null ? "" : r.get("keyword").toLowerCase(Locale.ROOT);
        boolean forTry = "true".equals(r.get("fortry"));
        List<JsonObject> list = st.rows("products", p -> s(p, "card_id").equals(cardId)
                && (!forYou || yes(p, "foryou")) && (!forTry || yes(p, "try"))
                && (category == null || category.isEmpty() || category.equals("-1") || s(p, "category").equals(category))
                && (kw.isEmpty() || kw.equals("#*") || (kw.startsWith("#") ? yes(p, kw.substring(1))
                        : (s(p, "product_name") + " " + s(p, "description")).toLowerCase(Locale.ROOT).contains(kw))));
        return Api.ok("total", list.size(), "data", Api.arr(api.offsetPage(list, longOf(r.get("offset"))), this::productJson));
    }

    private static String statusName(String status) {
        for (int i = 0; i < STATUS_NAMES.length; i += 2) {
            if (STATUS_NAMES[i].equals(status)) {
                return STATUS_NAMES[i + 1];
            }
        }
        return status;
    }

    private JsonObject cart(String user, String cardId, boolean create) {
        JsonObject cart = st.find("orders", "user", user, "card_id", cardId, "status", "O");
        if (cart == null && create) {
            cart = obj("id", st.newId(), "user", user, "card_id", cardId, "status", "O", "items", new JsonArray(),
                    "payment_method", "", "shipping_method", "", "shipping_address", "", "note", "", "updated", st.tick());
            st.table("orders").add(cart);
        }
        return cart;
    }

    private double orderTotal(JsonObject o) {
        double total = 0;
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject p = st.find("products", "credit_product_id", s(e.getAsJsonObject(), "product_id"));
            total += d(p, "product_price") * l(e.getAsJsonObject(), "amount");
        }
        return total + d(st.find("shipping_methods", "id", s(o, "shipping_method")), "fee");
    }

    private JsonObject orderJson(JsonObject o) {
        JsonObject u = st.user(s(o, "user"));
        String payment = s(o, "payment_method"), shipping = s(o, "shipping_method");
        JsonArray payments = new JsonArray();
        for (JsonObject m : st.table("payment_methods")) {
            JsonObject credit = st.find("credits", "cdid", s(m, "cdid"));
            boolean current = payment.isEmpty() ? payments.size() == 0 : s(m, "id").equals(payment);
            payments.add(obj("id", l(m, "id"), "name", s(m, "name"), "type", s(m, "type"), "remark", s(m, "remark"),
                    "credit_name", s(credit, "credit_name"), "credit_unit", s(credit, "credit_unit"),
                    "weight", l(m, "weight"), "current", current ? "1" : "0", "status", "A"));
        }
        JsonArray shippings = new JsonArray();
        for (JsonObject m : st.table("shipping_methods")) {
            boolean current = shipping.isEmpty() ? shippings.size() == 0 : s(m, "id").equals(shipping);
            shippings.add(obj("id", l(m, "id"), "name", s(m, "name"), "remark", s(m, "remark"),
                    "weight", l(m, "weight"), "current", current ? "1" : "0", "status", "A"));
        }
        JsonArray detail = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("items")) {
            JsonObject p = productJson(st.find("products", "credit_product_id", s(e.getAsJsonObject(), "product_id")));
            detail.add(obj("amount", l(e.getAsJsonObject(), "amount"), "credit_product_id", s(p, "credit_product_id"),
                    "product_name", s(p, "product_name"), "product_price", d(p, "product_price"),
                    "price_before_discount", s(p, "price_before_discount"), "description", s(p, "description"),
                    "image", s(p, "image")));
        }
        String status = s(o, "status");
        return obj("id", s(o, "id"), "card_id", s(o, "card_id"), "status", status, "status_name", statusName(status),
                "status_remark", o.has("status_remark") ? s(o, "status_remark") : "", "total_price", orderTotal(o),
                "currency", "THB", "noted", s(o, "note"), "updated", l(o, "updated"),
                "payment_method", payment, "shipping_method", shipping, "shipping_address", s(o, "shipping_address"),
                "available_payment_method", payments, "available_shipping_method", shippings,
                "customer", obj("address", s(u, "address"), "fname", s(u, "fname"), "lname", s(u, "lname"),
                        "mail", s(u, "mail"), "tel", s(u, "tel"), "social", "", "uid", s(u, "uid")),
                "detail", detail);
    }

    JsonObject updateCart(Server.Req r, String user) {
        String cardId = cardId(r.get("card_id")), productId = String.valueOf(r.get("product_id"));
        if (st.find("products", "credit_product_id", productId, "card_id", cardId) == null) {
            return Api.fail(404, "Product not found");
        }
        JsonObject cart = cart(user, cardId, true);
        long time = longOf(r.get("time"));
        if (time >= l(cart, "client_time")) { // an older change that arrives late is dropped
            cart.addProperty("client_time", time);
            JsonArray items = cart.getAsJsonArray("items");
            items.asList().removeIf(e -> s(e.getAsJsonObject(), "product_id").equals(productId));
            long amount = longOf(r.get("amount"));
            if (amount > 0) {
                items.add(obj("product_id", productId, "amount", amount));
            }
            cart.addProperty("updated", st.tick());
        }
        return Api.ok("data", orderJson(cart));
    }

    JsonObject orderDetail(Server.Req r, String user) {
        String cardId = cardId(r.get("card_id")), orderId = String.valueOf(r.get("order_id"));
        JsonObject o = orderId.equals("0") ? cart(user, cardId, false) : st.find("orders", "id", orderId, "user", user);
        if (orderId.equals("0") && (o == null || o.getAsJsonArray("items").size() == 0)) {
            return Api.ok("data", new JsonObject()); // an empty cart: no "status"
        }
        return o == null ? Api.fail(404, "Order not found") : Api.ok("data", orderJson(o));
    }

    JsonObject orders(Server.Req r, String user) {
        List<JsonObject> list = st.rows("orders", o -> s(o, "user").equals(user)
                && s(o, "card_id").equals(cardId(r.get("card_id"))) && !s(o, "status").equals("O"));
        list.sort(Comparator.comparingLong((JsonObject o) -> l(o, "updated")).reversed());
        return Api.ok("data", Api.arr(list, o -> {
            JsonArray items = o.getAsJsonArray("items");
            String first = items.size() > 0 ? s(items.get(0).getAsJsonObject(), "product_id") : "";
            return obj("id", s(o, "id"), "update_date", l(o, "updated"), "status", s(o, "status"),
                    "status_name", statusName(s(o, "status")), "image", "client/getproductimg/" + first + "/crop",
                    "price", orderTotal(o));
        }));
    }

    /** Places the cart. Paying with the card's credit takes it at once; other ways wait for payment. */
    JsonObject placeOrder(Server.Req r, String user) {
        JsonObject cart = cart(user, cardId(r.get("card_id")), false);
        if (cart == null || cart.getAsJsonArray("items").size() == 0) {
            return Api.fail(400, "Your cart is empty");
        }
        JsonObject payment = st.find("payment_methods", "id", String.valueOf(r.get("payment_method")));
        JsonObject shipping = st.find("shipping_methods", "id", String.valueOf(r.get("shipping_method")));
        if (payment == null || shipping == null) {
            return Api.fail(400, "Please choose payment and shipping");
        }
        cart.addProperty("payment_method", s(payment, "id"));
        cart.addProperty("shipping_method", s(shipping, "id"));
        cart.addProperty("note", r.get("note") == null ? "" : r.get("note"));
        cart.addProperty("shipping_address", r.get("shipping_address") != null ? r.get("shipping_address")
                : d(shipping, "fee") > 0 ? s(st.user(user), "address") : "");
        double total = orderTotal(cart);
        if (s(payment, "type").equals("credits")) {
            if (creditBalance(user, s(payment, "cdid")) < total) {
                return Api.fail(402, "Not enough credit");
            }
            addCredit(user, s(payment, "cdid"), -total, "Order " + s(cart, "id"));
            cart.addProperty("status", "P");
            cart.addProperty("status_remark", "Paid with credit; we are preparing your order");
        } else {
            cart.addProperty("status", "N");
            cart.addProperty("status_remark", "Please pay within 24 hours");
        }
        cart.addProperty("updated", st.tick());
        return Api.ok("msg", "Order placed", "data", orderJson(cart));
    }

    JsonObject reorder(Server.Req r, String user) {
        JsonObject order = st.find("orders", "id", String.valueOf(r.get("order_id")), "user", user);
        if (order == null || s(order, "status").equals("O")) {
            return Api.fail(404, "Order not found");
        }
        JsonObject cart = cart(user, s(order, "card_id"), true);
        cart.add("items", order.getAsJsonArray("items").deepCopy());
        cart.addProperty("updated", st.tick());
        return Api.ok("data", orderJson(cart));
    }
}
