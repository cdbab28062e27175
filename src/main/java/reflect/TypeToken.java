package reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

import com.google.gson.internal.$Gson$Types;

/**
 * 通用类型捕获的实例
 * */
public class TypeToken<T> {

    private final Class<? super T> rawType;
    private final Type type;
    private final int typeHash;

    /**
     * Must be called from an anonymous subclass, e.g. new TypeToken<List<String>>() {}, so the
     * type argument can be read from the generic superclass.
     */
    protected TypeToken() {
        type = resolveSuperclassType();
        // Unchecked cast: the raw type is a supertype of T, e.g. List for List<String>.
        rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        // Hash is computed once from the canonical type, matching equals.
        typeHash = type.hashCode();
    }

    /**
     * Returns the captured type.
     * <p>
     * 创建从子类时，解决捕获的参数化类型
     *
     * @throws IllegalStateException if the runtime super class is not parameterized.
     */
    private Type resolveSuperclassType() {
        Type superclassType = getClass().getGenericSuperclass();
        if (superclassType instanceof ParameterizedType) {
            ParameterizedType parameterizedType = (ParameterizedType) superclassType;
            // Only a direct subclass has TypeToken as its raw superclass; deeper subclasses fall
            // through to the error below.
            if (parameterizedType.getRawType() == TypeToken.class) {
                return $Gson$Types.canonicalize(parameterizedType.getActualTypeArguments()[0]);
            }
        } else if (superclassType == TypeToken.class) {
            throw new IllegalStateException(
                    "TypeToken must be created with a type argument: "
                            + "new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) "
                            + "make sure that generic signatures are preserved.");
        }
        // If someone created a subclass of a TypeToken subclass without preserving the type argument
        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares captured types structurally, so separate tokens for the same type are equal.
        return obj instanceof TypeToken<?> && $Gson$Types.equals(type, ((TypeToken<?>) obj).type);
    }

    private TypeToken(Type type) {
        // A null type fails here, before canonicalizing.
        Objects.requireNonNull(type);
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.typeHash = this.type.hashCode();
    }

    // return This token's captured type
    public final Type getType() {
        return type;
    }

    // return Returns the raw type of T
    public final Class<? super T> getRawType() {
        return rawType;
    }

    @Override
    public final int hashCode() {
        return typeHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }

    // Creates a TypeToken from the given class (such as {@code String.class})
    public static <T> TypeToken<T> fromClass(Class<T> cls) {
        return new TypeToken<T>(cls);
    }

    // Creates a TypeToken from the given type (such as {@code List<String>})
    public static TypeToken<?> fromType(Type type) {
        return new TypeToken<Object>(type);
    }
}
