package text;

import kg.l_2;

public final class CharAtApplyKt {

    /**
     * charAt throws IndexOutOfBoundsException outside 0..length-1, before transformation runs; the
     * char is boxed.
     */
    public static final Object applyToCharAt(CharSequence charSequence, int index, l_2 transformation) {
        return transformation.invoke(charSequence.charAt(index));
    }
}
