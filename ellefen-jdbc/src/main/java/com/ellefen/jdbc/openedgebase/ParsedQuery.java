package com.ellefen.jdbc.openedgebase;

import com.ellefen.openedgeutil.OpenStreamList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A statement's SQL as the driver sends it: the JDBC escapes ({d}, {t}, {ts}, {fn}, {oj}, {call},
 * {?=call}, {escape}) found outside literals and comments are turned into the server's SQL
 * through an EscapeTranslator; escapes the translator leaves to the parser (it returns null) get
 * the standard form: DATE/TIME/TIMESTAMP 'literal', the function call as written, CALL name(args),
 * ESCAPE 'c'. The query also knows its parameter markers, its first keyword, its statement type
 * and, for a SELECT, its select list and tables.
 */
public class ParsedQuery {
    private static String footprint = "$Revision: #1 $";

    /**
     * A row query (SELECT, WITH, VALUES).
     */
    public static final int QUERY = 1;

    /**
     * DML and every statement that may or may not return rows.
     */
    public static final int UPDATE = 2;

    /**
     * CALL.
     */
    public static final int CALL = 3;

    /**
     * DDL.
     */
    public static final int DDL = 4;

    /**
     * SET and transaction control.
     */
    public static final int SET = 5;

    // Marks where an {oj} column list goes until its where clause is placed.
    private static final char MARK = '\u0000';

    private final EscapeTranslator translator;
    private final boolean translateEscapes;

    // No translator was given: the generic rules apply.
    private final boolean genericRules;
    private final String sql;
    private int parameterCount;
    private boolean returnValue;
    private String keyword = "";
    private int statementType;

    // The {oj} escapes met while translating, in order.
    private ArrayList<EscapeToken> outerJoins;

    private OpenStreamList tables;
    private QueryPart[] columns;
    private boolean selectParsed;

    // Where the FROM of a SELECT starts (the end of its select list); 0 before it is found.
    private int fromIndex;

    // A SELECT DISTINCT: its rows are not rows of its table.
    private boolean distinct;

    /**
     * Parses sql with the translator and escape handling of options (the generic escape rules when
     * options is null).
     */
    public ParsedQuery(String sql, ParsedQuery options) throws SQLException {
        this(sql, (options == null) ? null : options.translator, (options == null) ? true : options.translateEscapes);
    }

    /**
     * Parses sql; escapes are translated through translator (the generic rules when it is null)
     * when translateEscapes is set, otherwise sent as written.
     */
    public ParsedQuery(String sql, EscapeTranslator translator, boolean translateEscapes) throws SQLException {
        this.genericRules = (translator == null);
        this.translator = (translator == null) ? new EscapeTranslator() : translator;
        this.translateEscapes = translateEscapes;
        String text = sql;
        if (translateEscapes && sql.indexOf('{') != -1) {
            text = translate(sql);
            if (outerJoins != null)
                text = placeOuterJoins(text);
        }
        this.sql = text;
        scanText();
    }

    // ---------------------------------------------------------------- what callers read

    /**
     * The SQL the server is sent.
     */
    public String getSql() {
        return sql;
    }

    public String getText() {
        return sql;
    }

    /**
     * The parameter markers (?) outside literals and comments.
     */
    public int getParameterCount() {
        return parameterCount;
    }

    /**
     * True for {?=call ...}: the application's parameter 1 is the return value, which the CALL sent
     * to the server does not have.
     */
    public boolean hasReturnValue() {
        return returnValue;
    }

    /**
     * The first word of the SQL.
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * QUERY, UPDATE, CALL, DDL or SET.
     */
    public int getStatementType() {
        return statementType;
    }

    /**
     * The tables of a SELECT's FROM clause (TableRef), or null when the statement is not a plain
     * SELECT over named tables.
     */
    public OpenStreamList getTables() {
        parseSelect();
        return tables;
    }

    /**
     * The entries of a SELECT's select list, or null when the statement is not a SELECT.
     */
    public QueryPart[] getColumns() {
        parseSelect();
        return columns;
    }

    /**
     * The SQL with column added at the end of a SELECT's select list (the SQL itself when the
     * statement is not a SELECT).
     */
    public String addColumn(String column) {
        parseSelect();
        if (fromIndex == 0)
            return sql;
        return sql.substring(0, fromIndex).stripTrailing() + ", " + column + " " + sql.substring(fromIndex);
    }

    /**
     * True when the rows of a SELECT are not rows of its table: DISTINCT, GROUP BY, HAVING, UNION,
     * INTERSECT or EXCEPT at the level of the query.
     */
    public boolean mergesRows() {
        parseSelect();
        return distinct || wordOrEnd(sql, 0, "group", "having", "union", "intersect", "except") < sql.length();
    }

    // ---------------------------------------------------------------- lexing

    /**
     * The index after the literal, quoted name or comment that starts at i, or i when none starts
     * there.
     */
    static int skipQuoted(String s, int i) {
        int n = s.length();
        char c = s.charAt(i);
        if (c == '\'' || c == '"') {
            int j = i + 1;
            while (j < n) {
                if (s.charAt(j) == c) {
                    // a doubled quote stands for itself
                    if (j + 1 < n && s.charAt(j + 1) == c)
                        j += 2;
                    else
                        return j + 1;
                } else
                    j++;
            }
            return n;
        }
        if (c == '-' && i + 1 < n && s.charAt(i + 1) == '-') {
            int j = s.indexOf('\n', i);
            return (j == -1) ? n : j + 1;
        }
        if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
            int j = s.indexOf("*/", i + 2);
            return (j == -1) ? n : j + 2;
        }
        return i;
    }

    /**
     * The index of the close character that matches the open character at open ('}' for an
     * escape's '{', ')' for a '('), or -1.
     */
    private static int closing(String s, int open, char openChar, char closeChar) {
        int depth = 0;
        int i = open;
        while (i < s.length()) {
            int j = skipQuoted(s, i);
            if (j != i) {
                i = j;
                continue;
            }
            char c = s.charAt(i);
            if (c == openChar)
                depth++;
            else if (c == closeChar && --depth == 0)
                return i;
            i++;
        }
        return -1;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '%';
    }

    /**
     * The end of the name at i: words and quoted names joined by dots.
     */
    static int nameEnd(String s, int i) {
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (c == '"') {
                i = skipQuoted(s, i);
            } else if (isWordChar(c)) {
                while (i < n && isWordChar(s.charAt(i)))
                    i++;
            } else
                return i;
            if (i < n && s.charAt(i) == '.')
                i++;
            else
                return i;
        }
        return i;
    }

    static int skipSpace(String s, int i) {
        while (i < s.length()) {
            int j = skipQuoted(s, i);
            if (j != i && s.charAt(i) != '\'' && s.charAt(i) != '"') {
                i = j;
                continue;
            }
            if (!Character.isWhitespace(s.charAt(i)))
                break;
            i++;
        }
        return i;
    }

    /**
     * Splits s at the commas outside parentheses, literals and comments.
     */
    private static ArrayList<String> splitList(String s) {
        ArrayList<String> parts = new ArrayList<String>();
        int depth = 0;
        int start = 0;
        int i = 0;
        while (i < s.length()) {
            int j = skipQuoted(s, i);
            if (j != i) {
                i = j;
                continue;
            }
            char c = s.charAt(i);
            if (c == '(')
                depth++;
            else if (c == ')')
                depth--;
            else if (c == ',' && depth == 0) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
            i++;
        }
        parts.add(s.substring(start));
        return parts;
    }

    // ---------------------------------------------------------------- escapes

    /**
     * s with its escapes translated; nested escapes first.
     */
    private String translate(String s) throws SQLException {
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            int j = skipQuoted(s, i);
            if (j != i) {
                out.append(s, i, j);
                i = j;
                continue;
            }
            char c = s.charAt(i);
            if (c == '{') {
                int close = closing(s, i, '{', '}');
                if (close == -1)
                    throw syntaxError(s.substring(i + 1));
                out.append(translateEscape(s.substring(i + 1, close)));
                i = close + 1;
                continue;
            }
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private SQLException syntaxError(String text) {
        SqlExceptionFactory factory = translator.errorFactory;
        String[] args = new String[] { "{" + text };
        if (factory != null)
            return factory.createError(6208, args, "42000");
        return new SQLException("Invalid escape syntax: {" + text, "42000", 6208);
    }

    /**
     * The SQL for the escape whose text between the braces is body.
     */
    private String translateEscape(String body) throws SQLException {
        int i = skipSpace(body, 0);
        int type;
        EscapeToken token;
        if (i < body.length() && body.charAt(i) == '?') {
            // ?=call
            int eq = skipSpace(body, i + 1);
            int kw = (eq < body.length() && body.charAt(eq) == '=') ? skipSpace(body, eq + 1) : -1;
            int kwEnd = (kw == -1) ? -1 : nameEnd(body, kw);
            if (kw == -1 || !body.substring(kw, kwEnd).equalsIgnoreCase("call"))
                throw syntaxError(body + "}");
            returnValue = true;
            token = new EscapeToken(EscapeToken.RETURN_CALL, body);
            token.add(EscapeToken.PART, "{").add(EscapeToken.PART, "?").add(EscapeToken.PART, "=")
                .add(EscapeToken.PART, "call");
            return translateCall(token, translate(body.substring(kwEnd)));
        }
        int end = i;
        while (end < body.length() && isWordChar(body.charAt(end)))
            end++;
        String word = body.substring(i, end).toLowerCase(Locale.ROOT);
        String rest = body.substring(end);
        if (word.equals("d") || word.equals("t") || word.equals("ts")) {
            type = word.equals("d") ? EscapeToken.DATE : word.equals("t") ? EscapeToken.TIME : EscapeToken.TIMESTAMP;
            String literal = rest.trim();
            token = new EscapeToken(type, body);
            token.add(EscapeToken.PART, "{").add(EscapeToken.PART, word).add(EscapeToken.ITEM, literal);
            translator.translate(token, null);
            String result = translator.getSql();
            if (result == null)
                result = (type == EscapeToken.DATE ? "DATE " : type == EscapeToken.TIME ? "TIME " : "TIMESTAMP ") + literal;
            return (translator.getPrecedence(type) > 0) ? "(" + result + ")" : result;
        }
        if (word.equals("fn")) {
            String call = translate(rest).trim();
            int nameEnd = nameEnd(call, 0);
            if (nameEnd == 0)
                throw syntaxError(body + "}");
            String name = call.substring(0, nameEnd);
            String args = call.substring(nameEnd);
            token = new EscapeToken(EscapeToken.FUNCTION, body);
            token.add(EscapeToken.PART, "{").add(EscapeToken.PART, "fn").add(EscapeToken.ITEM, name)
                .add(EscapeToken.ITEM, args);
            translator.translate(token, null);
            String result = translator.getSql();
            // The translator names the server's function; null keeps the call as written.
            result = (result == null) ? call : result + args.trim();
            return (translator.getPrecedence(EscapeToken.FUNCTION) > 0) ? "(" + result + ")" : result;
        }
        if (word.equals("call")) {
            token = new EscapeToken(EscapeToken.CALL, body);
            token.add(EscapeToken.PART, "{").add(EscapeToken.PART, "call");
            return translateCall(token, translate(rest));
        }
        if (word.equals("escape")) {
            String literal = rest.trim();
            token = new EscapeToken(EscapeToken.LIKE_ESCAPE, body);
            token.add(EscapeToken.PART, "{").add(EscapeToken.PART, "escape").add(EscapeToken.ITEM, literal);
            translator.translate(token, null);
            String result = translator.getSql();
            return (result == null) ? "ESCAPE " + literal : result;
        }
        if (word.equals("oj")) {
            return outerJoin(body, translate(rest));
        }
        // Not a JDBC escape: sent as written.
        return "{" + translate(body) + "}";
    }

    /**
     * {call} and {?=call}: token has its leading parts; text is what follows "call".
     */
    private String translateCall(EscapeToken token, String text) throws SQLException {
        int i = skipSpace(text, 0);
        int nameEnd = nameEnd(text, i);
        if (nameEnd == i)
            throw syntaxError(token.text + "}");
        String name = text.substring(i, nameEnd);
        EscapeToken arguments = new EscapeToken(EscapeToken.PART, "");
        String argText = "";
        int j = skipSpace(text, nameEnd);
        if (j < text.length() && text.charAt(j) == '(') {
            int close = closing(text, j, '(', ')');
            if (close == -1)
                throw syntaxError(token.text + "}");
            argText = text.substring(j + 1, close);
            j = skipSpace(text, close + 1);
        }
        if (j < text.length())
            throw syntaxError(token.text + "}");
        arguments.text = argText;
        if (argText.trim().length() > 0) {
            ArrayList<String> args = splitList(argText);
            for (int a = 0; a < args.size(); a++) {
                if (a > 0)
                    arguments.add(EscapeToken.COMMA, ",");
                arguments.add(EscapeToken.ITEM, args.get(a).trim());
            }
        }
        token.add(EscapeToken.ITEM, name).add(arguments);
        translator.translate(token, null);
        String result = translator.getSql();
        if (result == null) {
            StringBuilder list = new StringBuilder();
            for (EscapeToken a = arguments.firstChild(); a != null; a = a.nextSibling())
                list.append(a.type == EscapeToken.COMMA ? ", " : a.text);
            result = "CALL " + name + "(" + list + ")";
        }
        return result;
    }

    /**
     * {oj}: the tables are left at the escape's place, marked, until the whole statement is known;
     * placeOuterJoins then puts the join conditions into the WHERE clause. A join the translator
     * cannot express (inner, full, nested) is sent in the standard form as written.
     */
    private String outerJoin(String body, String text) throws SQLException {
        // Without a translator for the server's join syntax the standard form is kept.
        text = text.trim();
        if (genericRules)
            return text;
        EscapeToken token = new EscapeToken(EscapeToken.OUTER_JOIN, body);
        token.add(EscapeToken.PART, "{").add(EscapeToken.PART, "oj");
        int i = skipSpace(text, 0);
        boolean expectTable = true;
        while (i < text.length()) {
            if (expectTable) {
                if (text.charAt(i) == '(')
                    return text;
                int end = nameEnd(text, i);
                if (end == i)
                    return text;
                EscapeToken table = new EscapeToken(EscapeToken.ITEM, text.substring(i, end));
                i = skipSpace(text, end);
                int aliasEnd = nameEnd(text, i);
                String alias = text.substring(i, aliasEnd);
                if (alias.equalsIgnoreCase("as")) {
                    i = skipSpace(text, aliasEnd);
                    aliasEnd = nameEnd(text, i);
                    alias = text.substring(i, aliasEnd);
                }
                if (alias.length() > 0 && !isJoinWord(alias)) {
                    table.add(EscapeToken.ALIAS, alias);
                    i = skipSpace(text, aliasEnd);
                }
                token.add(table);
                expectTable = false;
                continue;
            }
            // LEFT|RIGHT [OUTER] JOIN table ON condition
            int end = nameEnd(text, i);
            String word = text.substring(i, end);
            int joinType;
            if (word.equalsIgnoreCase("left"))
                joinType = EscapeToken.LEFT_OUTER;
            else if (word.equalsIgnoreCase("right"))
                joinType = EscapeToken.RIGHT_OUTER;
            else
                return text;
            i = skipSpace(text, end);
            end = nameEnd(text, i);
            word = text.substring(i, end);
            if (word.equalsIgnoreCase("outer")) {
                i = skipSpace(text, end);
                end = nameEnd(text, i);
                word = text.substring(i, end);
            }
            if (!word.equalsIgnoreCase("join"))
                return text;
            token.add(joinType, text.substring(i, end));
            i = skipSpace(text, end);
            // the joined table
            if (i >= text.length() || text.charAt(i) == '(')
                return text;
            end = nameEnd(text, i);
            if (end == i)
                return text;
            EscapeToken table = new EscapeToken(EscapeToken.ITEM, text.substring(i, end));
            i = skipSpace(text, end);
            end = nameEnd(text, i);
            word = text.substring(i, end);
            if (word.equalsIgnoreCase("as")) {
                i = skipSpace(text, end);
                end = nameEnd(text, i);
                word = text.substring(i, end);
            }
            if (word.length() > 0 && !word.equalsIgnoreCase("on")) {
                table.add(EscapeToken.ALIAS, word);
                i = skipSpace(text, end);
                end = nameEnd(text, i);
                word = text.substring(i, end);
            }
            token.add(table);
            if (!word.equalsIgnoreCase("on"))
                return text;
            // the condition runs to the next join at this level
            int start = skipSpace(text, end);
            int stop = nextJoin(text, start);
            String condition = text.substring(start, stop).trim();
            if (condition.length() == 0)
                return text;
            token.add(EscapeToken.CONDITION, "(" + condition + ")");
            i = stop;
        }
        if (outerJoins == null)
            outerJoins = new ArrayList<EscapeToken>();
        outerJoins.add(token);
        return MARK + Integer.toString(outerJoins.size() - 1) + MARK;
    }

    private static boolean isJoinWord(String word) {
        return word.equalsIgnoreCase("left") || word.equalsIgnoreCase("right") || word.equalsIgnoreCase("full")
            || word.equalsIgnoreCase("inner") || word.equalsIgnoreCase("join") || word.equalsIgnoreCase("outer")
            || word.equalsIgnoreCase("cross") || word.equalsIgnoreCase("on");
    }

    /**
     * The start of the next LEFT/RIGHT/FULL/INNER/CROSS/JOIN word at paren depth 0 from i, or the end.
     */
    private static int nextJoin(String s, int i) {
        return wordOrEnd(s, i, "left", "right", "full", "inner", "cross", "join");
    }

    private static final String[] CLAUSE_WORDS = { "group", "order", "having", "union", "intersect", "except",
        "for", "limit", "fetch", "offset", "with" };

    /**
     * Replaces the {oj} marks, last first, with the translator's table list and merges their join
     * conditions into the WHERE clause of the query they belong to.
     */
    private String placeOuterJoins(String text) throws SQLException {
        for (int n = outerJoins.size() - 1; n >= 0; n--) {
            String mark = MARK + Integer.toString(n) + MARK;
            int at = text.indexOf(mark);
            if (at == -1)
                continue;
            int after = at + mark.length();
            // This query's WHERE clause runs to the next clause of the query or to its end; without
            // one, the FROM clause ends there.
            int whereEnd = wordOrEnd(text, after, CLAUSE_WORDS);
            int where = wordOrEnd(text, after, "where");
            if (where >= whereEnd)
                where = -1;
            int fromEnd = (where != -1) ? where : whereEnd;

            EscapeToken token = outerJoins.get(n);
            StringBuilder out = new StringBuilder(text);
            if (where != -1) {
                String condition = text.substring(where + 5, whereEnd).trim();
                translator.translate(token, "WHERE " + condition);
                out.replace(where, whereEnd, translator.getWhereClause() + ((whereEnd < text.length()) ? " " : ""));
            } else {
                translator.translate(token, null);
                String clause = translator.getWhereClause();
                String before = (fromEnd > 0 && !Character.isWhitespace(text.charAt(fromEnd - 1))) ? " " : "";
                String behind = (fromEnd < text.length() && !Character.isWhitespace(text.charAt(fromEnd))) ? " " : "";
                out.insert(fromEnd, before + clause + behind);
            }
            out.replace(at, after, translator.getSql());
            text = out.toString();
        }
        return text;
    }

    // ---------------------------------------------------------------- classification

    /**
     * Counts the markers and finds the keyword and the statement type.
     */
    private void scanText() {
        int i = 0;
        int n = sql.length();
        while (i < n) {
            int j = skipQuoted(sql, i);
            if (j != i) {
                i = j;
                continue;
            }
            if (sql.charAt(i) == '?')
                parameterCount++;
            i++;
        }
        // the first word, past white space, comments and opening parentheses
        i = 0;
        while (i < n) {
            int j = skipQuoted(sql, i);
            if (j != i && sql.charAt(i) != '\'' && sql.charAt(i) != '"') {
                i = j;
                continue;
            }
            char c = sql.charAt(i);
            if (Character.isWhitespace(c) || c == '(')
                i++;
            else
                break;
        }
        int end = i;
        while (end < n && isWordChar(sql.charAt(end)))
            end++;
        keyword = sql.substring(i, end);
        String word = keyword.toLowerCase(Locale.ROOT);
        if (word.equals("select") || word.equals("with") || word.equals("values"))
            statementType = QUERY;
        else if (word.equals("call"))
            statementType = CALL;
        else if (word.equals("create") || word.equals("alter") || word.equals("drop") || word.equals("grant")
            || word.equals("revoke") || word.equals("truncate") || word.equals("rename") || word.equals("comment"))
            statementType = DDL;
        else if (word.equals("set") || word.equals("commit") || word.equals("rollback") || word.equals("lock")
            || word.equals("savepoint") || word.equals("release"))
            statementType = SET;
        else
            statementType = UPDATE;
    }

    // ---------------------------------------------------------------- select list and tables

    /**
     * Reads the select list and the FROM clause of a SELECT.
     */
    private void parseSelect() {
        if (selectParsed)
            return;
        selectParsed = true;
        if (!keyword.equalsIgnoreCase("select"))
            return;
        String s = sql;
        int start = s.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT)) + keyword.length();
        int from = findWord(s, start, "from");
        if (from == -1)
            return;
        fromIndex = from;
        String list = s.substring(start, from).trim();
        // DISTINCT/ALL and TOP n before the list
        for (boolean more = true; more;) {
            more = false;
            int end = nameEnd(list, 0);
            String word = list.substring(0, end);
            if (word.equalsIgnoreCase("distinct") || word.equalsIgnoreCase("all")) {
                distinct |= word.equalsIgnoreCase("distinct");
                list = list.substring(end).trim();
                more = true;
            } else if (word.equalsIgnoreCase("top")) {
                list = list.substring(end).trim();
                list = list.substring(nameEnd(list, 0)).trim();
                more = true;
            }
        }
        ArrayList<String> entries = splitList(list);
        QueryPart[] parts = new QueryPart[entries.size()];
        for (int i = 0; i < parts.length; i++)
            parts[i] = new QueryPart(entries.get(i).trim());
        columns = parts;

        int fromEnd = wordOrEnd(s, from + 4, "where", "group", "order", "having", "union", "intersect", "except",
            "for", "limit", "fetch", "offset");
        String fromList = s.substring(from + 4, fromEnd);
        OpenStreamList found = new OpenStreamList();
        for (String item : splitList(fromList)) {
            // a join names its tables after the first one and after each JOIN
            String rest = item.trim();
            while (rest.length() > 0) {
                if (rest.charAt(0) == '(')
                    return;
                TableRef table = TableRef.parse(rest);
                if (table == null)
                    return;
                found.add(table);
                int join = findWord(rest, 0, "join");
                if (join == -1)
                    break;
                rest = rest.substring(join + 4).trim();
            }
        }
        tables = found;
    }

    /**
     * The index of the first of words (case-insensitive, whole words) at paren depth 0 from start;
     * when none comes first, the index where that level ends: the ')' closing it or the end of s.
     */
    private static int wordOrEnd(String s, int start, String... words) {
        int depth = 0;
        int i = start;
        while (i < s.length()) {
            int j = skipQuoted(s, i);
            if (j != i) {
                i = j;
                continue;
            }
            char c = s.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (--depth < 0)
                    return i;
            } else if (depth == 0 && isWordChar(c) && (i == 0 || !isWordChar(s.charAt(i - 1)))) {
                int end = i;
                while (end < s.length() && isWordChar(s.charAt(end)))
                    end++;
                String found = s.substring(i, end);
                for (int k = 0; k < words.length; k++) {
                    if (words[k].equalsIgnoreCase(found))
                        return i;
                }
                i = end;
                continue;
            }
            i++;
        }
        return s.length();
    }

    /**
     * The index of word (case-insensitive, whole word) at paren depth 0 from start, or -1.
     */
    private static int findWord(String s, int start, String word) {
        int at = wordOrEnd(s, start, word);
        return (at < s.length() && s.charAt(at) != ')') ? at : -1;
    }

}
