package com.ellefen.jdbc.openedgebase;

/**
 * A {d 'date'}, {t 'time'} or {ts 'timestamp'} escape; its literal is the third child of the
 * token.
 */
public class EscapeSimple extends EscapeNode {
    private static String footprint = "$Revision: #1 $";

    /**
     * Made by EscapeTranslator.translate only for a DATE, TIME or TIMESTAMP root token.
     */
    public EscapeSimple(EscapeToken et, SqlExceptionFactory factory) {
        super(et, factory);
    }
}
