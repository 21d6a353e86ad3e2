/*
 * Shop API stand-in: messages, notices and friends.
 *
 * People are the merchants (type "seller", the app's own users) and the customers (type "user").
 * Their ids do not overlap, so an id alone finds the person; a type names which table to try first.
 * Tables:
 *  - "friends": one row per side of a friendship, {id, ownerType, ownerId, type, uid, remark}; the
 *    remark is what the owner calls the friend.
 *  - "friendRequests": {id, fromType, fromId, toType, toId, read, time}; a request is settled once
 *    the two are friends.
 *  - "notices": a merchant's notice kinds, {id, merchantId, type (order/system/friend), title,
 *    list}; order and system notices keep their items in list (each with read), the friend kind
 *    lists the requests to the merchant. Opening a kind's list marks its items read.
 */
package shopapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

class Friends {

    static final String SELLER = "seller";
    static final String USER = "user";

    static void register(ShopApi api) {
        // the merchant's notice kinds, each with its latest item and unread count
        api.on("notice/list", call -> {
            JsonObject me = api.merchant(call);
            JsonArray rows = new JsonArray();
            for (JsonElement e : api.table("notices")) {
                JsonObject notice = e.getAsJsonObject();
                if (!str(notice, "merchantId").equals(str(me, "id"))) {
                    continue;
                }
                JsonArray items = "friend".equals(str(notice, "type")) ? requestsTo(api, SELLER, str(me, "id")) : list(notice);
                JsonObject row = new JsonObject();
                row.addProperty("id", str(notice, "id"));
                row.addProperty("title", str(notice, "title"));
                row.addProperty("type", str(notice, "type"));
                int unread = 0;
                for (JsonElement item : items) {
                    if (!item.getAsJsonObject().has("read") || !item.getAsJsonObject().get("read").getAsBoolean()) {
                        unread++;
                    }
                }
                row.addProperty("num", unread);
                if (items.size() > 0) {
                    JsonObject last = items.get(items.size() - 1).getAsJsonObject();
                    row.addProperty("content", "friend".equals(str(notice, "type"))
                            ? card(api, me, str(last, "fromType"), str(last, "fromId")).get("name").getAsString() + " 请求添加您为好友"
                            : str(last, "content"));
                    row.addProperty("time", str(last, "time"));
                }
                rows.add(row);
            }
            return rows;
        });
        // 订单通知, newest first
        api.on("notice/order-list", call -> {
            JsonObject notice = notice(api, api.merchant(call), call.param("sid"), "order");
            return api.page(readAll(list(notice), "pic", "sn", "stat", "content", "time"), call);
        });
        // 系统通知, newest first; this one names the notice "id"
        api.on("notice/sys-list", call -> {
            JsonObject notice = notice(api, api.merchant(call), call.param("id"), "system");
            return api.page(readAll(list(notice), "id", "title", "content", "time"), call);
        });
        // 好友申请: the people who asked to be the merchant's friend, newest first; make 1 once agreed
        api.on("friends/addList", call -> {
            JsonObject me = api.merchant(call);
            notice(api, me, call.param("sid"), "friend");
            JsonArray requests = requestsTo(api, SELLER, str(me, "id"));
            JsonArray rows = new JsonArray();
            for (int i = requests.size() - 1; i >= 0; i--) {
                JsonObject request = requests.get(i).getAsJsonObject();
                request.addProperty("read", true);
                JsonObject card = card(api, me, str(request, "fromType"), str(request, "fromId"));
                card.addProperty("make", card.get("isFriends").getAsInt());
                rows.add(card);
            }
            return api.page(rows, call);
        });
        // agrees to the request of the person "id": both become friends
        api.on("friends/agree", call -> {
            JsonObject me = api.merchant(call);
            String id = call.required("id", "请选择好友申请");
            JsonObject request = null;
            for (JsonElement e : requestsTo(api, SELLER, str(me, "id"))) {
                if (str(e.getAsJsonObject(), "fromId").equals(id)) {
                    request = e.getAsJsonObject();
                }
            }
            if (request == null) {
                throw new ApiError("好友申请不存在");
            }
            if (friendRow(api, SELLER, str(me, "id"), str(request, "fromType"), id) != null) {
                throw new ApiError("对方已经是您的好友");
            }
            befriend(api, SELLER, str(me, "id"), str(request, "fromType"), id);
            befriend(api, str(request, "fromType"), id, SELLER, str(me, "id"));
            return new ShopApi.Reply(null, "已同意添加好友");
        });
        // the merchant's friends, with the merchant's remarks as names
        api.on("friends/list", call -> {
            JsonObject me = api.merchant(call);
            JsonArray rows = new JsonArray();
            for (JsonElement e : api.table("friends")) {
                JsonObject row = e.getAsJsonObject();
                if (str(row, "ownerType").equals(SELLER) && str(row, "ownerId").equals(str(me, "id"))) {
                    rows.add(card(api, me, str(row, "type"), str(row, "uid")));
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("totalRows", rows.size());
            result.add("data", rows);
            return result;
        });
        // people whose number or phone is the key (not the merchant itself)
        api.on("friends/search", call -> {
            JsonObject me = api.merchant(call);
            String key = call.param("key").trim();
            JsonArray rows = new JsonArray();
            if (!key.isEmpty()) {
                for (JsonElement e : api.table("customers")) {
                    JsonObject c = e.getAsJsonObject();
                    if (key.equalsIgnoreCase(str(c, "number")) || key.equals(str(c, "phone"))) {
                        rows.add(card(api, me, USER, str(c, "id")));
                    }
                }
                for (JsonElement e : api.table("merchants")) {
                    JsonObject m = e.getAsJsonObject();
                    if (key.equals(str(m, "phone")) && !str(m, "id").equals(str(me, "id"))) {
                        rows.add(card(api, me, SELLER, str(m, "id")));
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("totalRows", rows.size());
            result.add("data", rows);
            return result;
        });
        // asks the person "gid" to be friends: the request shows in their friend requests
        api.on("friends/add", call -> {
            JsonObject me = api.merchant(call);
            JsonObject other = person(api, call.param("type"), call.required("gid", "请选择要添加的好友"));
            String type = other.get("type").getAsString();
            String id = str(other, "id");
            if (type.equals(SELLER) && id.equals(str(me, "id"))) {
                throw new ApiError("不能添加自己为好友");
            }
            if (friendRow(api, SELLER, str(me, "id"), type, id) != null) {
                throw new ApiError("对方已经是您的好友");
            }
            JsonObject request = null;
            for (JsonElement e : requestsTo(api, type, id)) {
                if (str(e.getAsJsonObject(), "fromType").equals(SELLER) && str(e.getAsJsonObject(), "fromId").equals(str(me, "id"))) {
                    request = e.getAsJsonObject();
                }
            }
            if (request != null) {
                // asked again: the request moves to the end, as the newest
                api.table("friendRequests").remove(request);
            } else {
                request = new JsonObject();
                request.addProperty("id", api.nextId("friendRequests"));
                request.addProperty("fromType", SELLER);
                request.addProperty("fromId", str(me, "id"));
                request.addProperty("toType", type);
                request.addProperty("toId", id);
            }
            api.table("friendRequests").add(request);
            request.addProperty("read", false);
            request.addProperty("time", now());
            if (type.equals(SELLER)) {
                friendNotice(api, id);
            }
            return new ShopApi.Reply(null, "好友申请已发送");
        });
        // which of the phone's contacts (phoneJSON: [{name, phone}]) are users: make 1, else 0 (invite)
        api.on("friends/phones", call -> {
            JsonObject me = api.merchant(call);
            JsonArray contacts;
            try {
                contacts = JsonParser.parseString(call.required("phoneJSON", "未获取到手机联系人")).getAsJsonArray();
            } catch (RuntimeException e) {
                if (e instanceof ApiError) {
                    throw e;
                }
                throw new ApiError("通讯录数据有误");
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : contacts) {
                String name = str(e.getAsJsonObject(), "name");
                String phone = str(e.getAsJsonObject(), "phone").replaceAll("[^0-9]", "");
                if (phone.length() > 11 && phone.startsWith("86")) {
                    phone = phone.substring(phone.length() - 11);
                }
                JsonObject c = api.find("customers", "phone", phone);
                JsonObject m = api.find("merchants", "phone", phone);
                JsonObject row;
                if (c != null) {
                    row = card(api, me, USER, str(c, "id"));
                } else if (m != null && !str(m, "id").equals(str(me, "id"))) {
                    row = card(api, me, SELLER, str(m, "id"));
                } else if (m != null) {
                    continue;
                } else {
                    row = new JsonObject();
                    row.addProperty("number", phone);
                    row.addProperty("isFriends", 0);
                }
                // the name as the phone has it
                row.addProperty("name", name.isEmpty() ? phone : name);
                row.addProperty("make", c != null || m != null ? 1 : 0);
                rows.add(row);
            }
            return rows;
        });
        // a person's card: isFriends 0 for someone who is not the merchant's friend
        api.on("friends/qryPerInfo", call -> {
            JsonObject me = api.merchant(call);
            JsonObject other = person(api, call.param("type"), call.required("sid", "请选择好友"));
            return card(api, me, other.get("type").getAsString(), str(other, "id"));
        });
        // ends a friendship, for both sides
        api.on("friends/del", call -> {
            JsonObject me = api.merchant(call);
            JsonObject other = person(api, call.param("type"), call.required("gid", "请选择好友"));
            String type = other.get("type").getAsString();
            String id = str(other, "id");
            if (friendRow(api, SELLER, str(me, "id"), type, id) == null) {
                throw new ApiError("对方不是您的好友");
            }
            api.table("friends").remove(friendRow(api, SELLER, str(me, "id"), type, id));
            JsonObject back = friendRow(api, type, id, SELLER, str(me, "id"));
            if (back != null) {
                api.table("friends").remove(back);
            }
            return new ShopApi.Reply(null, "删除成功");
        });
        // the merchant's remark for a friend (empty: the friend's own name again)
        api.on("community/updRemark", call -> {
            JsonObject me = api.merchant(call);
            JsonObject other = person(api, call.param("type"), call.required("sid", "请选择好友"));
            JsonObject row = friendRow(api, SELLER, str(me, "id"), other.get("type").getAsString(), str(other, "id"));
            if (row == null) {
                throw new ApiError("对方不是您的好友");
            }
            row.addProperty("remark", call.param("remark").trim());
            return new ShopApi.Reply(null, "修改成功");
        });
    }

    private static String str(JsonObject row, String field) {
        JsonElement v = row.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonArray list(JsonObject notice) {
        if (!notice.has("list")) {
            notice.add("list", new JsonArray());
        }
        return notice.getAsJsonArray("list");
    }

    /** the merchant's notice of that kind with that id */
    private static JsonObject notice(ShopApi api, JsonObject me, String id, String type) {
        JsonObject notice = api.find("notices", "id", id);
        if (notice == null || !str(notice, "merchantId").equals(str(me, "id")) || !type.equals(str(notice, "type"))) {
            throw new ApiError("通知不存在");
        }
        return notice;
    }

    /** the items, newest first, with only the given fields; all are marked read */
    private static JsonArray readAll(JsonArray items, String... fields) {
        JsonArray rows = new JsonArray();
        for (int i = items.size() - 1; i >= 0; i--) {
            JsonObject item = items.get(i).getAsJsonObject();
            item.addProperty("read", true);
            JsonObject row = new JsonObject();
            for (String field : fields) {
                if (item.has(field)) {
                    row.add(field, item.get(field));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /** the merchant's friend-request notice, made on its first request */
    private static void friendNotice(ShopApi api, String merchantId) {
        for (JsonElement e : api.table("notices")) {
            if (str(e.getAsJsonObject(), "merchantId").equals(merchantId) && "friend".equals(str(e.getAsJsonObject(), "type"))) {
                return;
            }
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("id", api.nextId("notices"));
        notice.addProperty("merchantId", merchantId);
        notice.addProperty("type", "friend");
        notice.addProperty("title", "好友申请");
        api.table("notices").add(notice);
    }

    /** the requests to a person, oldest first */
    private static JsonArray requestsTo(ShopApi api, String type, String id) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : api.table("friendRequests")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "toType").equals(type) && str(r, "toId").equals(id)) {
                rows.add(r);
            }
        }
        return rows;
    }

    private static JsonObject friendRow(ShopApi api, String ownerType, String ownerId, String type, String uid) {
        for (JsonElement e : api.table("friends")) {
            JsonObject row = e.getAsJsonObject();
            if (str(row, "ownerType").equals(ownerType) && str(row, "ownerId").equals(ownerId)
                    && str(row, "type").equals(type) && str(row, "uid").equals(uid)) {
                return row;
            }
        }
        return null;
    }

    private static void befriend(ShopApi api, String ownerType, String ownerId, String type, String uid) {
        if (friendRow(api, ownerType, ownerId, type, uid) == null) {
            JsonObject row = new JsonObject();
            row.addProperty("id", api.nextId("friends"));
            row.addProperty("ownerType", ownerType);
            row.addProperty("ownerId", ownerId);
            row.addProperty("type", type);
            row.addProperty("uid", uid);
            row.addProperty("remark", "");
            api.table("friends").add(row);
        }
    }

    /** the person with that id, looked up first in the table the type names; refused if none */
    static JsonObject person(ShopApi api, String type, String id) {
        JsonObject merchant = api.find("merchants", "id", id);
        JsonObject customer = api.find("customers", "id", id);
        JsonObject found;
        if (merchant != null && (customer == null || SELLER.equals(type))) {
            found = merchant.deepCopy();
            found.addProperty("type", SELLER);
        } else if (customer != null) {
            found = customer.deepCopy();
            found.addProperty("type", USER);
        } else {
            throw new ApiError("用户不存在");
        }
        return found;
    }

    /** a person as the merchant sees them (the app's VisitingFriends) */
    private static JsonObject card(ShopApi api, JsonObject me, String type, String id) {
        JsonObject p = person(api, type, id);
        JsonObject card = new JsonObject();
        card.addProperty("uid", Integer.parseInt(id));
        card.addProperty("type", str(p, "type"));
        if (SELLER.equals(str(p, "type"))) {
            card.addProperty("rid", Integer.parseInt(str(p, "rongyunId").isEmpty() ? id : str(p, "rongyunId")));
            card.addProperty("number", str(p, "phone"));
            card.addProperty("head", str(p, "headPortrait"));
            card.addProperty("autograph", str(p, "storename"));
            card.addProperty("level", str(p, "sellerLevelType"));
        } else {
            card.addProperty("rid", Integer.parseInt(id));
            card.addProperty("number", str(p, "number"));
            card.addProperty("head", str(p, "head"));
            card.addProperty("autograph", str(p, "autograph"));
            card.addProperty("level", str(p, "level"));
        }
        JsonObject row = friendRow(api, SELLER, str(me, "id"), str(p, "type"), id);
        String remark = row == null ? "" : str(row, "remark");
        card.addProperty("name", remark.isEmpty() ? str(p, "name") : remark);
        card.addProperty("isFriends", row == null ? 0 : 1);
        card.addProperty("make", 1);
        return card;
    }
}
