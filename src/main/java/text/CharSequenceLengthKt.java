package text;

import kg.l_2;
import lg.l0_2;

public final class CharSequenceLengthKt {

    /**
     * Returns charSequence.length(); both arguments first go to l0_2.p, each with its name.
     */
    public static final int lengthOf(CharSequence charSequence, String name, l_2 lengthFactory, String functionName) {
        l0_2.p(charSequence, name);
        l0_2.p(lengthFactory, functionName);
        return charSequence.length();
    }
}
