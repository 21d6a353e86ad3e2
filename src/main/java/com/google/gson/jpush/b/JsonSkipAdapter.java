/*
 * A u_2 subclass whose a(reader) either hands the work to h.o() or rewrites the reader's state
 * field i directly. When that state is not one of three accepted values, it throws an
 * IllegalStateException whose text mixes entries of a four-entry message table with values read
 * from the reader. The static initializer fills that table once, XORing each character of each
 * entry and storing the entries into slots 0, 1, 2 and 3 in that order.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u_2;

final class JsonSkipAdapter extends u_2 {
    JsonSkipAdapter() {
    }

    @Override
    public final void a(a reader) {
        // When the reader is an h, o() does all the work and field i is not touched on this path.
        if (reader instanceof h) {
            ((h) reader).o();
        } else {
            // A value of 0 in i is not compared directly; the result of n() is used in its place.
            int peeked = reader.i;
            if (peeked == 0) {
                peeked = reader.n();
            }

            // Only 13, 12 and 14 are accepted, and they are rewritten in place to 9, 8 and 10
            // respectively.
            if (peeked == 13) {
                reader.i = 9;
            } else if (peeked == 12) {
                reader.i = 8;
            } else if (peeked == 14) {
                reader.i = 10;
            } else {
                // The text joins messages[2], [0], [1] and [3] around f(), a(), u() and q(), so
                // all four table slots must be filled before this line can run.
                throw new IllegalStateException(messages[2] + reader.f() + messages[0] + reader.a() + messages[1] + reader.u() + messages[3] + reader.q());
            }
        }
    }
    /**
     * Filled by the static initializer below; the slot order matters because a(...) reads entries
     * 2, 0, 1 and 3 in that sequence.
     */
    private static final String[] messages;

    // Decodes the XOR-obfuscated message table
    static {
        String[] table = new String[4];
        String encoded = "";
        // step records which slot was just filled (-1 before the first, then 0, 1 and 2), and slot
        // holds the index that the next decoded value goes to.
        int step = -1;
        String[] result = table;
        int slot = 0;

        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index;
            int decoded;
            if (length <= 1) {
                index = 0;
                decoded = 0;
            } else {
                index = 0;
                decoded = 1;
            }

            while (true) {
                if (decoded == 0) {
                    int keyIndex = index;
                    char[] buffer = chars;

                    while (true) {
                        char c = buffer[index];
                        int key;
                        // The key repeats every five positions: index 7 gives 7 % 5 = 2 and so key
                        // 76, while index 10 wraps back to key 27.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 27;
                                break;
                            case 1:
                                key = 32;
                                break;
                            case 2:
                                key = 76;
                                break;
                            case 3:
                                key = 35;
                                break;
                            default:
                                key = 44;
                                break;
                        }

                        buffer[index] = (char) (key ^ c);
                        index = keyIndex + 1;
                        // Breaking out after one character sends control back to the bounds check,
                        // so characters are XORed one at a time until index reaches length.
                        if (length != 0) {
                            break;
                        }

                        buffer = chars;
                        keyIndex = index;
                        index = length;
                    }

                    decoded = 1;
                    continue;
                }

                if (length <= index) {
                    String value = new String(chars).intern();
                    // The steps walk the slots in the order 0, 1, 2, 3; the write at step 2 fills
                    // slot 3, publishes the table to messages and ends the loop.
                    switch (step) {
                        case 0:
                            table[slot] = value;
                            encoded = "";
                            slot = 2;
                            table = result;
                            step = 1;
                            continue decode;
                        case 1:
                            table[slot] = value;
                            slot = 3;
                            table = result;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            table[slot] = value;
                            messages = result;
                            break decode;
                        default:
                            table[slot] = value;
                            encoded = "";
                            slot = 1;
                            table = result;
                            step = 0;
                            continue decode;
                    }
                }

                decoded = 0;
            }
        }
    }
}
