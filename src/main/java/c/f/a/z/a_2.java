package c.f.a.z;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Describes a Java type by its resolved Type b plus a raw class a. Equality rests on b only, and
 * the hash of b is cached once because b never changes after construction.
 */
public class a_2<T> {
    public final Class<? super T> a;
    public final Type b;
    public final int c_4;

    /**
     * Reads T from the subclass declaration, so it only works as an anonymous or named subclass
     * with a concrete type argument. For example, new a_2<List<String>>(){} gives b =
     * List<String>.
     */
    public a_2() {
        Type resolvedType = d(getClass());
        this.b = resolvedType;
        this.a = (Class<? super T>) $Gson$Types.getRawType(resolvedType);
        this.c_4 = resolvedType.hashCode();
    }

    public a_2(Type type) {
        Type resolvedType = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.b = resolvedType;
        this.a = (Class<? super T>) $Gson$Types.getRawType(resolvedType);
        this.c_4 = resolvedType.hashCode();
    }

    public static <T> a_2<T> a(Class<T> cls) {
        return new a_2<>(cls);
    }

    public static a_2<?> b(Type type) {
        return new a_2<>(type);
    }

    /**
     * A plain Class superclass means the subclass supplied no type argument. Index 0 is the only
     * argument a_2 declares.
     */
    public static Type d(Class<?> cls) {
        Type genericSuperclass = cls.getGenericSuperclass();
        if (genericSuperclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType) genericSuperclass).getActualTypeArguments()[0]);
    }

    public final Class<? super T> c() {
        return this.a;
    }

    public final Type e() {
        return this.b;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof a_2) && $Gson$Types.equals(this.b, ((a_2) obj).b);
    }

    public final int hashCode() {
        return this.c_4;
    }

    public final String toString() {
        return $Gson$Types.typeToString(this.b);
    }
}
