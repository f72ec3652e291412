/*
 * Checks that BooleanJsonAdapter, registered for Boolean fields, reads true, "TRUE" and 1 as true,
 * and "0" and 0 as false; it gives null for an unrecognised string or any other number.
 */
package br.com.mellanor.passenger.taximachine.servico.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

public class BooleanJsonAdapterTest {

    static class Flags {
        Boolean a, b, c, d, e, f, g;
    }

    @Test
    public void convertsBooleansStringsAndNumbers() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Boolean.class, new BooleanJsonAdapter()).create();
        Flags flags = gson.fromJson("{a:true, b:\"TRUE\", c:\"0\", d:1, e:0, f:\"talvez\", g:2}", Flags.class);

        assertEquals(true, flags.a);
        assertEquals(true, flags.b);
        assertEquals(false, flags.c);
        assertEquals(true, flags.d);
        assertEquals(false, flags.e);
        assertNull(flags.f);
        // 2 is neither 0 nor 1, so it maps to null, not true.
        assertNull(flags.g);
    }
}
