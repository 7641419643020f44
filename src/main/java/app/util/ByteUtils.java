package app.util;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversions between the SDK's C buffers and Java values. Text is UTF-8, zero-terminated. A
 * struct is packed as its st_N_ fields in the order of N, superclass fields first: numbers little
 * endian (int and float 4 bytes, short 2, long 8, byte and boolean 1), arrays element by element,
 * nested structs in place.
 */
public class ByteUtils {
    private static final Pattern STRUCT_FIELD = Pattern.compile("st_(\\d+)_.*");

    public static String bytesToString(byte[] data) {
        return bytesToString(data, "UTF-8");
    }

    public static String bytesToString(byte[] data, String charset) {
        if (data == null) {
            return "";
        }
        int n = 0;
        while (n < data.length && data[n] != 0) {
            n++;
        }
        return new String(data, 0, n, Charset.forName(charset));
    }

    public static String toText(byte[] data) {
        return bytesToString(data);
    }

    public static String getString(byte[] data) {
        return bytesToString(data);
    }

    /**
     * Reads the zero-terminated string that starts at from and stores the offset after its
     * terminator in next[0].
     */
    public static String readString(byte[] data, int from, int[] next) {
        int end = from;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        next[0] = Math.min(end + 1, data.length);
        return new String(data, from, end - from, StandardCharsets.UTF_8);
    }

    /**
     * The text of a UTF-8 buffer, encoded in the given charset.
     */
    public static byte[] convertCharset(byte[] data, String charset) {
        return bytesToString(data).getBytes(Charset.forName(charset));
    }

    /**
     * Writes text into the buffer, cut to leave room for the terminator, and zeroes the rest.
     */
    public static void setString(byte[] buffer, String text) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(bytes.length, buffer.length - 1);
        System.arraycopy(bytes, 0, buffer, 0, n);
        for (int i = n; i < buffer.length; i++) {
            buffer[i] = 0;
        }
    }

    public static void setValue(byte[] buffer, String text) {
        setString(buffer, text);
    }

    public static void copyBytes(byte[] target, byte[] source) {
        System.arraycopy(source, 0, target, 0, Math.min(source.length, target.length));
    }

    public static int toInt(String number) {
        return (int) toLong(number);
    }

    public static int parseValue(String number) {
        return toInt(number);
    }

    /**
     * A number as the devices write it, hexadecimal with 0x or decimal; 0 when empty or not a
     * number.
     */
    public static long toLong(String number) {
        if (number == null) {
            return 0;
        }
        String s = number.trim();
        try {
            if (s.startsWith("0x") || s.startsWith("0X")) {
                return Long.parseLong(s.substring(2), 16);
            }
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String toHexString(int value) {
        return String.format("0x%08X", value);
    }

    public static byte[] toBytes(Object struct) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            write(out, struct.getClass(), struct);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return out.toByteArray();
    }

    public static byte[] objToBytes(Object struct) {
        return toBytes(struct);
    }

    public static byte[] structToBytes(Object struct) {
        return toBytes(struct);
    }

    public static int sizeOf(Object struct) {
        return toBytes(struct).length;
    }

    /**
     * Fills the struct, or each struct of an array, from data; fields past the end of data keep
     * their values.
     */
    public static void bytesToObj(Object struct, byte[] data) {
        if (struct == null || data == null) {
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        try {
            read(in, struct.getClass(), struct);
        } catch (BufferUnderflowException e) {
            // data ended inside the struct
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static List<Field> structFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
            fields.addAll(structFields(type.getSuperclass()));
        }
        List<Field> own = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && STRUCT_FIELD.matcher(f.getName()).matches()) {
                f.setAccessible(true);
                own.add(f);
            }
        }
        Collections.sort(own, (a, b) -> Integer.compare(index(a), index(b)));
        fields.addAll(own);
        return fields;
    }

    private static int index(Field f) {
        Matcher m = STRUCT_FIELD.matcher(f.getName());
        m.matches();
        return Integer.parseInt(m.group(1));
    }

    private static void writeNumber(ByteArrayOutputStream out, long value, int size) {
        for (int i = 0; i < size; i++) {
            out.write((int) (value >> (8 * i)));
        }
    }

    private static void write(ByteArrayOutputStream out, Class<?> type, Object value) throws ReflectiveOperationException {
        if (type == int.class) {
            writeNumber(out, (Integer) value, 4);
        } else if (type == short.class) {
            writeNumber(out, (Short) value, 2);
        } else if (type == long.class) {
            writeNumber(out, (Long) value, 8);
        } else if (type == float.class) {
            writeNumber(out, Float.floatToIntBits((Float) value), 4);
        } else if (type == byte.class) {
            out.write((Byte) value);
        } else if (type == boolean.class) {
            out.write((Boolean) value ? 1 : 0);
        } else if (type.isArray()) {
            if (value == null) {
                return;
            }
            for (int i = 0; i < Array.getLength(value); i++) {
                write(out, type.getComponentType(), Array.get(value, i));
            }
        } else {
            Object struct = value != null ? value : type.getDeclaredConstructor().newInstance();
            for (Field f : structFields(struct.getClass())) {
                write(out, f.getType(), f.get(struct));
            }
        }
    }

    private static Object read(ByteBuffer in, Class<?> type, Object current) throws ReflectiveOperationException {
        if (type == int.class) {
            return in.getInt();
        } else if (type == short.class) {
            return in.getShort();
        } else if (type == long.class) {
            return in.getLong();
        } else if (type == float.class) {
            return in.getFloat();
        } else if (type == byte.class) {
            return in.get();
        } else if (type == boolean.class) {
            return in.get() != 0;
        } else if (type.isArray()) {
            if (current != null) {
                for (int i = 0; i < Array.getLength(current); i++) {
                    Array.set(current, i, read(in, type.getComponentType(), Array.get(current, i)));
                }
            }
            return current;
        }
        Object struct = current != null ? current : type.getDeclaredConstructor().newInstance();
        for (Field f : structFields(struct.getClass())) {
            f.set(struct, read(in, f.getType(), f.get(struct)));
        }
        return struct;
    }
}
