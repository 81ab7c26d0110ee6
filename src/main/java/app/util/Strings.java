/*
 * Converts any object to text for callers such as Logger. Null becomes "", streams and readers are
 * read to the end, and arrays and collections are joined with ", " by converting each element
 * through toText again. Anything else uses toString.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * 各種字串相關的工具函數.
 */
public final class Strings {

    /**
     * 以分隔符進行連接.
     */
    private static <T> String join(String delimiter, Collection<T> objs) {
        // Null or empty input gives "" before the iterator is touched.
        if (objs == null || objs.isEmpty()) {
            return "";
        }
        Iterator<T> iter = objs.iterator();
        // The first element is always written, even if blank, but later elements that are blank
        // after trimming are skipped: ["a", " ", "b"] gives "a, b", while ["", "b"] gives ", b".
        StringBuilder buffer = new StringBuilder(toText(iter.next()));
        while (iter.hasNext()) {
            T obj = iter.next();
            boolean isNotEmpty = toText(obj).trim().length() != 0;
            if (isNotEmpty) {
                buffer.append(delimiter).append(toText(obj));
            }
        }
        return buffer.toString();
    }

    private static <T> String join(String delimiter, T... objects) {
        return join(delimiter, Arrays.asList(objects));
    }

    /**
     * Copy the reader to the writer, and return the number of characters
     * copied, or -1 if it does not fit in an int
     */
    private static int copyInt(Reader input, Writer output) {
        long count = copy(input, output);

        // Counts past Integer.MAX_VALUE give -1; toText ignores this result.
        if (count > Integer.MAX_VALUE) {
            return -1;
        }

        return (int) count;
    }


    /**
     * Copy the reader to the writer, and return the number of characters
     * copied
     */
    private static long copy(Reader input, Writer output) throws RuntimeException {
        try {
            // Reads in chunks of 4096 chars until read returns -1.
            char[] buffer = new char[0x1000]; // 4K
            long count = 0;
            int n;

            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                count += n;
            }

            return count;
        } catch (IOException e) {
            // The IOException is wrapped so toText and its callers need no checked exception
            // handling.
            throw new RuntimeException(e);
        }
    }


    /**
     * 转换为文字.
     * @param o 待转换的对象
     * @return 相应的文字.
     */
    public static String toText(Object o) {
        String s = "";
        if (o == null) {
            //do nothing
        } else if (o instanceof InputStream) {
            InputStream stream = (InputStream) o;
            StringWriter writer = new StringWriter();
            // InputStreamReader here decodes with the platform default charset.
            copyInt(new InputStreamReader(stream), writer);
            s = writer.toString();
        } else if (o instanceof Reader) {
            Reader reader = (Reader) o;
            StringWriter writer = new StringWriter();
            copyInt(reader, writer);
            s = writer.toString();
        } else if (o instanceof Object[]) {
            Object[] objects = (Object[]) o;
            // Only arrays of objects match here; primitive arrays such as int[] fall to toString.
            s = join(", ", objects);
        } else if (o instanceof Collection<?>) {
            Collection<?> c = (Collection<?>) o;
            s = join(", ", c);
        } else {
            s = o.toString();
        }
        return s;
    }
}
