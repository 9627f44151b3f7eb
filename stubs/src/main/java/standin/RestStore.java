// Stand-in for Supabase's REST API (PostgREST conventions) kept in memory, written from this mod's calls, not Supabase's code.
package standin;

import static standin.WebServices.json;
import static standin.WebServices.param;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Tables of JSON rows as a schema file declares them; callers hold the lock. */
final class RestStore {
	private static final Set<String> RESERVED = Set.of("select", "order", "limit", "offset", "on_conflict");
	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSxxx");
	private static final Pattern TABLE = Pattern.compile("(?is)create table (\\w+) \\((.*?)\\n\\);");
	private static final Pattern KEY = Pattern.compile("(?i)^(primary key|unique) \\(([^)]*)\\)$");
	/**
	 * Only gen_random_uuid() and now() defaults are filled in; any other column default in the
	 * schema is left out of inserted rows, unlike Postgres.
	 */
	private static final Pattern DEFAULT = Pattern.compile("(?i) default (gen_random_uuid|now)\\(\\)");
	/**
	 * Only references with on delete cascade are kept, and no foreign key is checked on insert or
	 * update, so a row may name a parent that does not exist, which Postgres refuses.
	 */
	private static final Pattern CASCADE = Pattern.compile("(?i) references (\\w+) \\((\\w+)\\) on delete cascade");

	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	/** Per table its keys, the primary key first. */
	private final Map<String, List<List<String>>> keys = new HashMap<>();
	/** Per table the columns filled in when missing: "gen_random_uuid" or "now". */
	private final Map<String, Map<String, String>> defaults = new HashMap<>();
	private final List<Cascade> cascades = new ArrayList<>();

	/** Rows of {@code table} whose {@code column} holds a deleted {@code parent} row's {@code parentColumn} go with it. */
	private record Cascade(String table, String column, String parent, String parentColumn) {
	}

	/** Reads each create table of the schema: columns with a primary key, unique, a new-id or time default or an on delete cascade reference, and table keys. */
	RestStore(String schema) {
		Matcher table = TABLE.matcher(schema.replaceAll("--[^\\n]*", ""));
		while (table.find()) {
			String name = table.group(1);
			List<List<String>> tableKeys = new ArrayList<>();
			Map<String, String> tableDefaults = new HashMap<>();
			for (String line : table.group(2).split(",\\s*\\n")) {
				String definition = line.trim();
				Matcher key = KEY.matcher(definition);
				if (key.find()) {
					List<String> columns = Arrays.stream(key.group(2).split(",")).map(String::trim).toList();
					tableKeys.add(key.group(1).equalsIgnoreCase("unique") ? tableKeys.size() : 0, columns);
					continue;
				}
				String column = definition.split("\\s+")[0];
				String lower = definition.toLowerCase();
				if (lower.contains(" primary key")) tableKeys.add(0, List.of(column));
				if (lower.contains(" unique")) tableKeys.add(List.of(column));
				Matcher fill = DEFAULT.matcher(definition);
				if (fill.find()) tableDefaults.put(column, fill.group(1).toLowerCase());
				Matcher cascade = CASCADE.matcher(definition);
				if (cascade.find()) cascades.add(new Cascade(name, column, cascade.group(1), cascade.group(2)));
			}
			tables.put(name, new ArrayList<>());
			keys.put(name, tableKeys);
			defaults.put(name, tableDefaults);
		}
	}

	static String now() {
		return OffsetDateTime.now(ZoneOffset.UTC).format(TIMESTAMP);
	}

	List<JsonObject> rows(String table) {
		return tables.getOrDefault(table, List.of()).stream().map(JsonObject::deepCopy).toList();
	}

	WebServices.Reply handle(String method, String table, List<String[]> query, String body, String prefer, String userId) {
		if (!tables.containsKey(table)) return error(404, "PGRST205", "Could not find the table 'public." + table + "' in the schema cache", null);
		// Writes work on copies and replace the table only when the whole request succeeds.
		List<JsonObject> work = new ArrayList<>(rows(table));
		Predicate<JsonObject> filter = filter(query);
		boolean representation = prefer.contains("return=representation");
		List<JsonObject> result = new ArrayList<>();
		switch (method) {
			case "GET" -> {
				result.addAll(work.stream().filter(filter).sorted(order(param(query, "order"))).toList());
				int offset = Integer.parseInt(orDefault(param(query, "offset"), "0"));
				int limit = Integer.parseInt(orDefault(param(query, "limit"), String.valueOf(Integer.MAX_VALUE)));
				result = result.subList(Math.min(offset, result.size()), (int) Math.min(result.size(), (long) offset + limit));
				return rowsReply(200, result, query);
			}
			case "POST" -> {
				JsonElement parsed = JsonParser.parseString(body);
				List<JsonObject> input = new ArrayList<>();
				if (parsed.isJsonArray()) parsed.getAsJsonArray().forEach(element -> input.add(element.getAsJsonObject()));
				else input.add(parsed.getAsJsonObject());
				String onConflict = param(query, "on_conflict");
				List<String> conflict = onConflict != null ? List.of(onConflict.split(",")) : keys.get(table).get(0);
				boolean merge = prefer.contains("resolution=merge-duplicates");
				boolean ignore = prefer.contains("resolution=ignore-duplicates");
				// Columns are neither checked against the schema nor cast to their types, where
				// PostgREST rejects a column it cannot find.
				for (JsonObject given : input) {
					JsonObject row = given.deepCopy();
					defaults.get(table).forEach((column, fill) -> {
						if (!row.has(column)) row.addProperty(column, fill.equals("now") ? now() : UUID.randomUUID().toString());
					});
					// No row level security policy is applied here; user_id is only filled in when
					// it is missing.
					if (!row.has("user_id") && userId != null) row.addProperty("user_id", userId);
					JsonObject existing = merge || ignore ? work.stream().filter(other -> same(other, row, conflict)).findFirst().orElse(null) : null;
					if (existing != null && ignore) continue;
					if (existing != null) given.entrySet().forEach(entry -> existing.add(entry.getKey(), entry.getValue().deepCopy()));
					else work.add(row);
					JsonObject stored = existing != null ? existing : row;
					WebServices.Reply violation = violation(table, work, stored);
					if (violation != null) return violation;
					result.add(stored);
				}
				tables.put(table, work);
				return representation ? rowsReply(201, result, query) : new WebServices.Reply(201, null);
			}
			case "PATCH" -> {
				JsonObject changes = JsonParser.parseString(body).getAsJsonObject();
				for (JsonObject row : work) {
					if (!filter.test(row)) continue;
					changes.entrySet().forEach(entry -> row.add(entry.getKey(), entry.getValue().deepCopy()));
					WebServices.Reply violation = violation(table, work, row);
					if (violation != null) return violation;
				}
				tables.put(table, work);
				// PATCH here, and DELETE below, answer 204 even with return=representation, where
				// PostgREST returns the changed rows.
				return new WebServices.Reply(204, null);
			}
			case "DELETE" -> {
				List<JsonObject> deleted = work.stream().filter(filter).toList();
				work.removeIf(filter);
				tables.put(table, work);
				cascade(table, deleted);
				return new WebServices.Reply(204, null);
			}
			default -> {
				return error(405, "PGRST117", "Unsupported HTTP method: " + method, null);
			}
		}
	}

	/** Deletes the rows that reference deleted rows through an on delete cascade, and theirs in turn. */
	private void cascade(String table, List<JsonObject> deleted) {
		for (Cascade cascade : cascades) {
			if (!cascade.parent().equals(table)) continue;
			List<JsonObject> rows = tables.get(cascade.table());
			List<JsonObject> gone = rows.stream().filter(row -> deleted.stream()
					.anyMatch(parent -> text(parent.get(cascade.parentColumn())).equals(text(row.get(cascade.column()))))).toList();
			rows.removeIf(gone::contains);
			cascade(cascade.table(), gone);
		}
	}

	private WebServices.Reply rowsReply(int status, List<JsonObject> rows, List<String[]> query) {
		String select = param(query, "select");
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) array.add(project(row, select));
		return new WebServices.Reply(status, array);
	}

	/**
	 * Only plain column names and * are understood; PostgREST's renames, casts and embedded
	 * related tables are not, and each such entry comes back as a null column.
	 */
	private static JsonObject project(JsonObject row, String select) {
		if (select == null || select.isBlank() || select.trim().equals("*")) return row;
		JsonObject projected = new JsonObject();
		for (String column : select.split(",")) {
			String name = column.trim();
			if (name.equals("*")) row.entrySet().forEach(entry -> projected.add(entry.getKey(), entry.getValue()));
			else projected.add(name, row.has(name) ? row.get(name) : JsonNull.INSTANCE);
		}
		return projected;
	}

	private WebServices.Reply violation(String table, List<JsonObject> rows, JsonObject row) {
		for (List<String> columns : keys.get(table)) {
			if (rows.stream().anyMatch(other -> other != row && same(other, row, columns))) {
				List<String> values = columns.stream().map(column -> text(row.get(column))).toList();
				return error(409, "23505", "duplicate key value violates unique constraint \"" + table + "_" + String.join("_", columns) + "_key\"",
						"Key (" + String.join(", ", columns) + ")=(" + String.join(", ", values) + ") already exists.");
			}
		}
		return null;
	}

	private static boolean same(JsonObject a, JsonObject b, List<String> columns) {
		for (String column : columns) {
			JsonElement x = a.get(column.trim());
			JsonElement y = b.get(column.trim());
			if (x == null || y == null || x.isJsonNull() || y.isJsonNull() || !text(x).equals(text(y))) return false;
		}
		return true;
	}

	private static WebServices.Reply error(int status, String code, String message, String details) {
		return new WebServices.Reply(status, json("code", code, "details", details, "hint", null, "message", message));
	}

	private static Predicate<JsonObject> filter(List<String[]> query) {
		Predicate<JsonObject> filter = row -> true;
		for (String[] pair : query) {
			if (RESERVED.contains(pair[0])) continue;
			String column = pair[0];
			String expression = pair[1];
			// Only eq. and in. are understood; any other PostgREST operator, such as gt., is. or
			// not., throws here instead of filtering.
			if (!expression.startsWith("eq.") && !expression.startsWith("in.(")) throw new IllegalArgumentException("failed to parse filter (" + expression + ")");
			filter = filter.and(row -> matches(row.get(column), expression));
		}
		return filter;
	}

	/** The filters the mod sends: eq.VALUE and in.(A,B,...). */
	private static boolean matches(JsonElement value, String expression) {
		if (value == null || value.isJsonNull()) return false;
		if (expression.startsWith("eq.")) return compare(value, expression.substring(3)) == 0;
		return list(expression.substring(3)).stream().anyMatch(item -> compare(value, item) == 0);
	}

	private static List<String> list(String argument) {
		if (!argument.startsWith("(") || !argument.endsWith(")")) throw new IllegalArgumentException("failed to parse list (" + argument + ")");
		List<String> items = new ArrayList<>();
		StringBuilder item = new StringBuilder();
		boolean quoted = false;
		String inner = argument.substring(1, argument.length() - 1);
		for (int i = 0; i < inner.length(); i++) {
			char c = inner.charAt(i);
			if (c == '\\' && quoted && i + 1 < inner.length()) item.append(inner.charAt(++i));
			else if (c == '"') quoted = !quoted;
			else if (c == ',' && !quoted) {
				items.add(item.toString());
				item.setLength(0);
			} else item.append(c);
		}
		if (!inner.isEmpty()) items.add(item.toString());
		return items;
	}

	private static Comparator<JsonObject> order(String order) {
		Comparator<JsonObject> comparator = (a, b) -> 0;
		if (order == null || order.isBlank()) return comparator;
		for (String term : order.split(",")) {
			// Only .desc is read from a term, so the nullsfirst and nullslast modifiers are
			// ignored, and a missing value compares as empty text and sorts first in ascending
			// order, where Postgres puts nulls last.
			String[] parts = term.trim().split("\\.");
			String column = parts[0];
			boolean descending = parts.length > 1 && parts[1].equals("desc");
			comparator = comparator.thenComparing((a, b) -> {
				int result = compare(a.get(column), text(b.get(column)));
				return descending ? -result : result;
			});
		}
		return comparator;
	}

	private static int compare(JsonElement value, String argument) {
		String text = text(value);
		BigDecimal x = number(text);
		BigDecimal y = number(argument);
		if (x != null && y != null) return x.compareTo(y);
		Instant a = instant(text);
		Instant b = instant(argument);
		if (a != null && b != null) return a.compareTo(b);
		return text.compareTo(argument);
	}

	private static BigDecimal number(String text) {
		if (text.isEmpty() || !(Character.isDigit(text.charAt(0)) || text.charAt(0) == '-')) return null;
		try {
			return new BigDecimal(text);
		} catch (NumberFormatException error) {
			return null;
		}
	}

	private static Instant instant(String text) {
		if (text.length() < 20 || text.charAt(4) != '-' || text.charAt(10) != 'T') return null;
		try {
			return OffsetDateTime.parse(text).toInstant();
		} catch (RuntimeException error) {
			return null;
		}
	}

	static String text(JsonElement value) {
		if (value == null || value.isJsonNull()) return "";
		return value.isJsonPrimitive() ? value.getAsString() : value.toString();
	}

	private static String orDefault(String value, String fallback) {
		return value == null || value.isBlank() ? fallback : value;
	}
}
