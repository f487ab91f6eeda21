/*
 * Stand-in for the card backend, which can't be had here: a small working server on this machine,
 * with its own accounts, cards, balances, transactions, pay codes and stores, kept in memory and
 * started from the pre-issued cards and stores in ../data.txt. It sends no mail.
 *
 * Start it from the project folder:  java stubs/backend/src/backend/Backend.java [port] [data file]
 * The app's server_url string points at http://127.0.0.1:8765/.
 *
 * Every call is a form POST to /<name>; a reply is JSON, an error is HTTP 400 with {"error": code}.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Backend {
    static final int PAYCODE_SECONDS = 60;

    static class Account {
        String email, password, firstname, lastname, cellphone = "", birthdate = "";
        boolean contactable;
        final List<Card> cards = new ArrayList<>();
    }

    static class Card {
        String number, dorvezo_id;
        long gift_cents, loyalty_cents;
        boolean active = true, mobile;
        Account owner;
        final List<Map<String, Object>> transactions = new ArrayList<>();
    }

    static class ApiError extends RuntimeException {
        final String code;

        ApiError(String code) {
            super(code);
            this.code = code;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Card> cards = new HashMap<>();
    private final List<Object> stores = new ArrayList<>();
    private final Map<String, Long> paycode_expiries = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long next_mobile_cardnumber = 6000000000000001L;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/backend/data.txt"));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /* Starts a server with fresh data on the loopback address; stop it with stop(0). */
    public static HttpServer start(int port, Path data) throws IOException {
        Backend backend = new Backend();
        backend.load(data);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", backend::handle);
        server.start();
        return server;
    }

    private void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split("\t");
            if (f[0].equals("card")) {
                Card card = new Card();
                card.number = f[1];
                card.dorvezo_id = f[2].equals("-") ? "" : f[2];
                card.gift_cents = cents(f[3]);
                card.loyalty_cents = cents(f[4]);
                cards.put(card.number, card);
            } else if (f[0].equals("store")) {
                List<Object> hours = new ArrayList<>();
                for (String day : f[6].split(",")) {
                    String[] weekday_times = day.split(" ");
                    String[] open_close = weekday_times[1].split("-");
                    hours.add(map("weekday", weekday_times[0], "open", open_close[0], "close", open_close[1]));
                }
                stores.add(map("address", map("name", f[1], "line1", f[2], "city", f[3],
                        "latitude", Double.parseDouble(f[4]), "longitude", Double.parseDouble(f[5])),
                        "operation_hours", hours));
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String body;
        try {
            body = json(call(exchange.getRequestURI().getPath().substring(1), params));
        } catch (ApiError e) {
            status = 400;
            body = json(map("error", e.code));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object call(String name, Map<String, String> p) {
        switch (name) {
            case "signup": {
                String email = param(p, "email"), password = param(p, "password");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("EmailInvalid");
                if (accounts.containsKey(email)) throw new ApiError("EmailTaken");
                if (param(p, "firstname").trim().isEmpty() || param(p, "lastname").trim().isEmpty()) throw new ApiError("NameInvalid");
                checkPassword(password);
                Account account = new Account();
                account.email = email;
                account.password = password;
                account.firstname = p.get("firstname");
                account.lastname = p.get("lastname");
                account.contactable = "1".equals(param(p, "contactable"));
                // Each new account gets its mobile card, with no funds.
                Card mobile = new Card();
                mobile.number = Long.toString(next_mobile_cardnumber++);
                mobile.dorvezo_id = "M-" + mobile.number.substring(12);
                mobile.mobile = true;
                link(mobile, account);
                cards.put(mobile.number, mobile);
                accounts.put(email, account);
                return map("email", email);
            }
            case "login": {
                Account account = account(param(p, "email"));
                if (!account.password.equals(param(p, "password"))) throw new ApiError("PasswordInvalid");
                List<Object> linked = new ArrayList<>();
                for (Card card : account.cards) linked.add(map("cardnumber", card.number, "dorvezo_id", card.dorvezo_id));
                return linked;
            }
            case "forgot_password":
                account(param(p, "email"));
                return map();
            case "change_password": {
                Account account = holder(card(param(p, "cardnumber")));
                if (!account.password.equals(param(p, "current_password"))) throw new ApiError("PasswordInvalid");
                checkPassword(param(p, "new_password"));
                account.password = p.get("new_password");
                return map();
            }
            case "profile": {
                Account a = holder(card(param(p, "cardnumber")));
                return map("firstname", a.firstname, "lastname", a.lastname, "email", a.email, "cellphone", a.cellphone,
                        "birthdate", a.birthdate, "contactable", a.contactable, "line1", "", "line2", "", "city", "",
                        "zipcode", "", "province_state", "", "country", "");
            }
            case "update_profile": {
                Account a = holder(card(param(p, "cardnumber")));
                String firstname = param(p, "firstname").trim(), lastname = param(p, "lastname").trim();
                if (firstname.isEmpty() || lastname.isEmpty()) throw new ApiError("NameInvalid");
                // Phones come as 416-555-0123 or 1-416-555-0123 and are kept as digits.
                String cellphone = param(p, "cellphone");
                if (!cellphone.matches("(\\d-)?\\d{3}-\\d{3}-\\d{4}|")) throw new ApiError("PhoneInvalid");
                a.firstname = firstname;
                a.lastname = lastname;
                a.cellphone = cellphone.replace("-", "");
                a.birthdate = birthdate(param(p, "birthdate"));
                a.contactable = "1".equals(param(p, "contactable"));
                return map("firstname", a.firstname, "lastname", a.lastname, "cellphone", a.cellphone,
                        "birthdate", a.birthdate, "contactable", a.contactable);
            }
            case "add_card": {
                Account account = account(param(p, "email"));
                Card card = card(param(p, "cardnumber"));
                if (card.owner == account) throw new ApiError("CardDuplicate");
                if (card.owner != null) throw new ApiError("CardAlreadyRegistered");
                if (!card.active) throw new ApiError("CardNotActive");
                if (!card.dorvezo_id.equals(param(p, "dorvezo_id"))) throw new ApiError("CardholderInvalid");
                link(card, account);
                return map("cardnumber", card.number, "dorvezo_id", card.dorvezo_id);
            }
            case "remove_card": {
                Card card = activeCard(param(p, "cardnumber"));
                if (card.mobile) throw new ApiError("CannotDeactivateMobileCard");
                unlink(card, holder(card));
                return map();
            }
            case "balances": {
                Card card = activeCard(param(p, "cardnumber"));
                // A balance of zero is an empty list.
                return map("gift", card.gift_cents == 0 ? List.of() : List.of(map("Gift", amount(card.gift_cents))),
                        "loyalty", card.loyalty_cents == 0 ? List.of() : List.of(map("Loyalty", amount(card.loyalty_cents))));
            }
            case "transfer": {
                Card from = activeCard(param(p, "from_cardnumber"));
                Account account = holder(from);
                Card to = activeCard(param(p, "to_cardnumber"));
                if (!from.dorvezo_id.equals(param(p, "dorvezo_id"))) throw new ApiError("CardholderInvalid");
                if (to.owner != account || to == from) throw new ApiError("CardInvalid");
                boolean deactivate = "1".equals(param(p, "deactivate"));
                if (deactivate && from.mobile) throw new ApiError("CannotDeactivateMobileCard");
                long moved = from.gift_cents + from.loyalty_cents;
                to.gift_cents += from.gift_cents;
                to.loyalty_cents += from.loyalty_cents;
                from.gift_cents = 0;
                from.loyalty_cents = 0;
                log(from, -moved, "Transfer to card ending " + to.number.substring(to.number.length() - 4));
                log(to, moved, "Transfer from card ending " + from.number.substring(from.number.length() - 4));
                if (deactivate) {
                    from.active = false;
                    unlink(from, account);
                }
                return map();
            }
            case "transactions": {
                Card card = card(param(p, "cardnumber"));
                int limit = Integer.parseInt(param(p, "limit"));
                List<Object> newest_first = new ArrayList<>();
                for (int i = card.transactions.size() - 1; i >= 0 && newest_first.size() < limit; i--) {
                    newest_first.add(card.transactions.get(i));
                }
                return newest_first;
            }
            case "paycode": {
                activeCard(param(p, "cardnumber"));
                long now = System.currentTimeMillis();
                paycode_expiries.values().removeIf(expiry -> expiry < now);
                String code;
                do {
                    code = String.format("%06d", random.nextInt(1000000));
                } while (paycode_expiries.containsKey(code));
                paycode_expiries.put(code, now + PAYCODE_SECONDS * 1000L);
                return map("code", code, "expires_in_seconds", PAYCODE_SECONDS);
            }
            case "locations":
                card(param(p, "cardnumber"));
                return stores;
            default:
                throw new ApiError("NotFound");
        }
    }

    private static String param(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null) throw new ApiError("MissingParameter");
        return value;
    }

    private static void checkPassword(String password) {
        if (password.length() < 8) throw new ApiError("PasswordTooShort");
        if (!password.matches(".*\\d.*") || !password.matches(".*[A-Za-z].*")) throw new ApiError("PasswordNotComplex");
    }

    /* An empty birthdate clears it; otherwise yyyymmdd with any separators, kept as yyyy-mm-dd. */
    private static String birthdate(String given) {
        if (given.isEmpty()) return "";
        try {
            return LocalDate.parse(given.replaceAll("\\D", ""), DateTimeFormatter.BASIC_ISO_DATE).toString();
        } catch (RuntimeException e) {
            throw new ApiError("BirthdateInvalid");
        }
    }

    private Account account(String email) {
        Account account = accounts.get(email);
        if (account == null) throw new ApiError("EmailNotRegistered");
        return account;
    }

    private Card card(String number) {
        Card card = cards.get(number);
        if (card == null) throw new ApiError("CardInvalid");
        return card;
    }

    private Card activeCard(String number) {
        Card card = card(number);
        if (!card.active) throw new ApiError("CardNotActive");
        return card;
    }

    private static Account holder(Card card) {
        if (card.owner == null) throw new ApiError("CardholderNotFound");
        return card.owner;
    }

    private static void link(Card card, Account account) {
        card.owner = account;
        account.cards.add(card);
    }

    private static void unlink(Card card, Account account) {
        card.owner = null;
        account.cards.remove(card);
    }

    private static void log(Card card, long cents, String type) {
        card.transactions.add(map("transaction_amount", amount(cents), "transaction_type", type,
                "created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
    }

    private static long cents(String amount) {
        return Math.round(Double.parseDouble(amount) * 100);
    }

    private static String amount(long cents) {
        return String.format("%s%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }

    private static Map<String, Object> map(Object... keys_and_values) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keys_and_values.length; i += 2) map.put((String) keys_and_values[i], keys_and_values[i + 1]);
        return map;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) out.append(out.length() > 1 ? "," : "").append(json(item));
            return out.append(']').toString();
        }
        if (value instanceof String) {
            return '"' + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
        }
        return String.valueOf(value);
    }
}
