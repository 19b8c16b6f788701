// Points the support-library names in served class files at their AndroidX classes (what Android's
// Jetifier does for a Gradle build): SmartRefreshLayout's kernel is published against the support
// library. Only the constant pool's UTF-8 entries change; all else is copied as it is.
// Usage: java Jetify.java <folder of .class files>
import java.io.*;
import java.nio.file.*;
import java.util.*;

public class Jetify {
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        // The design library (CoordinatorLayout, AppBarLayout) is not served and the app uses neither,
        // so the kernel's check for them (DesignUtil) must find none. Its names go to an interface
        // that no view implements: the check is false, and its classes link on the JVM, whose
        // verifier (unlike Android's) rejects a class whose listener type is missing.
        {"android/support/design/widget/CoordinatorLayout", "java/util/EventListener"},
        {"android/support/design/widget/AppBarLayout$OnOffsetChangedListener", "java/util/EventListener"},
        {"android/support/design/widget/AppBarLayout", "java/util/EventListener"},
    };

    public static void main(String[] args) throws IOException {
        try (var files = Files.walk(Paths.get(args[0]))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                Files.write(p, rewrite(Files.readAllBytes(p)));
            }
        }
    }

    static String map(String s) {
        for (String[] m : MAP) {
            int i;
            while ((i = s.indexOf(m[0])) >= 0) s = s.substring(0, i) + m[1] + s.substring(i + m[0].length());
        }
        return s;
    }

    static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt());        // magic
        out.writeInt(in.readInt());        // minor, major version
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: out.writeUTF(map(in.readUTF())); break;
                case 5: case 6: out.writeLong(in.readLong()); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
                case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
                case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
                default: throw new IOException("constant tag " + tag);
            }
        }
        in.transferTo(out);
        return buffer.toByteArray();
    }
}
