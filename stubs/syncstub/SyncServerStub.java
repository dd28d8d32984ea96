package syncstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's sync server, which can't be had here: it serves every endpoint of
 * TransactionSyncService under /api/ on 127.0.0.1, with the JSON that Gson makes of the app's TO
 * classes, and keeps owners, one-time codes, customers and entries in memory, per owner. The SMS
 * the real server would send goes to SmsStandIn, which writes it on the console.
 *
 * Run: java syncstub.SyncServerStub PORT, then point the app at http://127.0.0.1:PORT/api/.
 */
public class SyncServerStub {

    private static final int YES_DELETED = 0;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codeByPhone = new HashMap<>();
    private final Map<String, Integer> ownerIdByPhone = new HashMap<>();
    private final Map<Integer, String> ownerNameById = new HashMap<>();
    private final Map<Integer, Map<Integer, JsonObject>> customersByOwner = new HashMap<>();
    private final Map<Integer, Map<Integer, JsonObject>> entriesByOwner = new HashMap<>();

    public static void main(String[] args) throws IOException {
        SyncServerStub stub = new SyncServerStub(Integer.parseInt(args[0]));
        System.out.println("Sync server stand-in on http://127.0.0.1:" + stub.port() + "/api/");
    }

    public SyncServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The customers kept for an owner, by the app's customer id. */
    public synchronized Map<Integer, JsonObject> customersOf(int ownerId) {
        return new TreeMap<>(customersByOwner.getOrDefault(ownerId, new HashMap<>()));
    }

    /** The entries kept for an owner, by the app's entry id. */
    public synchronized Map<Integer, JsonObject> entriesOf(int ownerId) {
        return new TreeMap<>(entriesByOwner.getOrDefault(ownerId, new HashMap<>()));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            serve(exchange, endpoint, new JsonParser().parse(reader));
        } catch (RuntimeException badRequest) {
            respond(exchange, 400, null);
        }
    }

    private void serve(HttpExchange exchange, String endpoint, JsonElement body) throws IOException {
        switch (endpoint) {
            case "owner/create.php":
                respond(exchange, 200, createCode(body.getAsJsonObject()));
                break;
            case "verify_otp.php":
                respond(exchange, 200, verifyCode(body.getAsJsonObject()));
                break;
            case "customer/create.php":
            case "customer/update.php":
                respond(exchange, 200, saveCustomer(body.getAsJsonObject()));
                break;
            case "customer/delete.php":
                deleteCustomer(body.getAsJsonObject());
                respond(exchange, 200, null);
                break;
            case "customer/add_customer_in_bulk.php":
                for (JsonElement customer : body.getAsJsonArray()) {
                    if (intOf(customer.getAsJsonObject(), "isDeleted") == YES_DELETED) {
                        deleteCustomer(customer.getAsJsonObject());
                    } else {
                        saveCustomer(customer.getAsJsonObject());
                    }
                }
                respond(exchange, 200, new JsonObject());
                break;
            case "dailyentry/create.php":
            case "dailyentry/update.php":
                saveEntry(body.getAsJsonObject());
                respond(exchange, 200, new JsonObject());
                break;
            case "dailyentry/delete.php":
                deleteEntry(body.getAsJsonObject());
                respond(exchange, 200, null);
                break;
            case "dailyentry/add_transaction_in_bulk.php":
            case "dailyentry/add_transaction_in_bulk_with_message.php":
                boolean withMessage = endpoint.endsWith("with_message.php");
                for (JsonElement entry : body.getAsJsonArray()) {
                    if (intOf(entry.getAsJsonObject(), "isDeleted") == YES_DELETED) {
                        deleteEntry(entry.getAsJsonObject());
                    } else {
                        saveEntry(entry.getAsJsonObject());
                        if (withMessage) {
                            sendEntryMessage(entry.getAsJsonObject());
                        }
                    }
                }
                respond(exchange, 200, new JsonObject());
                break;
            case "dailyentry/get_all_data.php":
                respond(exchange, 200, allData(intOf(body.getAsJsonObject(), "serverID")));
                break;
            case "owner/send_one_sms.php":
                sendEntryMessage(body.getAsJsonObject());
                respond(exchange, 200, new JsonObject());
                break;
            default:
                respond(exchange, 404, null);
        }
    }

    private JsonObject createCode(JsonObject owner) {
        String phone = stringOf(owner, "phNo");
        String code = String.format("%04d", random.nextInt(10000));
        codeByPhone.put(phone, code);
        SmsStandIn.send(phone, "Your Vasooli Manager verification code is " + code);
        return owner;
    }

    /** The right code gives status "200" and the owner's id, the same id again for a known phone. */
    private JsonObject verifyCode(JsonObject owner) {
        String phone = stringOf(owner, "phNo");
        String code = stringOf(owner, "otp");
        JsonObject response = new JsonObject();
        if (code == null || !code.equals(codeByPhone.get(phone))) {
            response.addProperty("status", "401");
            return response;
        }
        codeByPhone.remove(phone);
        Integer ownerId = ownerIdByPhone.get(phone);
        if (ownerId == null) {
            ownerId = ownerIdByPhone.size() + 1;
            ownerIdByPhone.put(phone, ownerId);
        }
        ownerNameById.put(ownerId, stringOf(owner, "name"));
        response.addProperty("status", "200");
        response.addProperty("id", String.valueOf(ownerId));
        return response;
    }

    private JsonObject saveCustomer(JsonObject customer) {
        int ownerId = intOf(customer, "ownerID");
        customersByOwner.computeIfAbsent(ownerId, id -> new HashMap<>()).put(intOf(customer, "customerId"), customer);
        JsonObject response = new JsonObject();
        response.addProperty("status", "200");
        response.addProperty("id", String.valueOf(intOf(customer, "customerId")));
        return response;
    }

    private void deleteCustomer(JsonObject customer) {
        int ownerId = intOf(customer, "ownerID");
        int customerId = intOf(customer, "customerId");
        customersByOwner.getOrDefault(ownerId, new HashMap<>()).remove(customerId);
        entriesByOwner.getOrDefault(ownerId, new HashMap<>()).values()
                .removeIf(entry -> intOf(entry, "customerId") == customerId);
    }

    /** Keeps the entry, and the customer's balance follows the customerBalance that comes with it. */
    private void saveEntry(JsonObject entry) {
        int ownerId = intOf(entry, "ownerID");
        entriesByOwner.computeIfAbsent(ownerId, id -> new HashMap<>()).put(intOf(entry, "transactionId"), entry);
        followBalance(ownerId, entry);
    }

    private void deleteEntry(JsonObject entry) {
        int ownerId = intOf(entry, "ownerID");
        entriesByOwner.getOrDefault(ownerId, new HashMap<>()).remove(intOf(entry, "transactionId"));
        followBalance(ownerId, entry);
    }

    private void followBalance(int ownerId, JsonObject entry) {
        JsonObject customer = customersByOwner.getOrDefault(ownerId, new HashMap<>()).get(intOf(entry, "customerId"));
        if (customer != null && stringOf(entry, "customerBalance") != null) {
            customer.addProperty("amount", stringOf(entry, "customerBalance"));
        }
    }

    /** Tells the customer of an entry what was given or taken, from the owner. */
    private void sendEntryMessage(JsonObject entry) {
        int ownerId = intOf(entry, "ownerID");
        JsonObject customer = customersByOwner.getOrDefault(ownerId, new HashMap<>()).get(intOf(entry, "customerId"));
        String ownerName = stringOf(entry, "ownerName") != null ? stringOf(entry, "ownerName") : ownerNameById.get(ownerId);
        String message = ownerName + ": " + (intOf(entry, "dbOrCr") == 1 ? "I have paid you " : "I have received from you ")
                + stringOf(entry, "amountReceived") + " on " + stringOf(entry, "date") + ".";
        if (stringOf(entry, "customerBalance") != null) {
            message += " Account Balance is " + stringOf(entry, "customerBalance") + ".";
        }
        SmsStandIn.send(customer == null ? null : stringOf(customer, "phNo"), message);
    }

    /** The owner's entries, each with its customer's fields, as OtpActivity saves them. */
    private JsonArray allData(int ownerId) {
        JsonArray all = new JsonArray();
        Map<Integer, JsonObject> customers = customersByOwner.getOrDefault(ownerId, new HashMap<>());
        for (JsonObject entry : new TreeMap<>(entriesByOwner.getOrDefault(ownerId, new HashMap<>())).values()) {
            JsonObject customer = customers.get(intOf(entry, "customerId"));
            if (customer == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("transactionId", intOf(entry, "transactionId"));
            item.addProperty("customerId", intOf(entry, "customerId"));
            item.addProperty("companyName", stringOf(customer, "companyName"));
            item.addProperty("phNo", stringOf(customer, "phNo"));
            item.addProperty("area", stringOf(customer, "area"));
            item.addProperty("description", stringOf(customer, "description"));
            item.addProperty("amount", stringOf(customer, "amount"));
            item.addProperty("amountInTransaction", stringOf(entry, "amountReceived"));
            item.addProperty("dbOrCr", intOf(entry, "dbOrCr"));
            item.addProperty("date", stringOf(entry, "date"));
            item.addProperty("dateForNotification", stringOf(entry, "dateForNotification"));
            item.addProperty("reason", stringOf(entry, "reason"));
            all.add(item);
        }
        return all;
    }

    private static String stringOf(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int intOf(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? -1 : value.getAsInt();
    }

    private static void respond(HttpExchange exchange, int status, JsonElement body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
