package type.token;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

import com.google.gson.internal.$Gson$Types;

/**
* Represents a generic type {@code T}. Java doesn't yet provide a way to represent generic types, so this
* class does. Forces clients to create a subclass of this class which enables retrieval the type information
* even at runtime.
*
* <p>For example, to create a type literal for {@code List<String>}, you can create an empty anonymous
* inner class:
*
* <p>
* {@code TypeCapture<List<String>> list = new TypeCapture<List<String>>() {};}
*
* @param <T> the type representing the capture
*/
public class TypeCapture<T> {
	private final Type type;
	private final Class<? super T> rawType;
	private final int hash;

	/**
	* Constructs a new type literal. Derives represented class from type parameter.
	*
	* <p>Clients create an empty anonymous subclass. Doing so embeds the type parameter in the anonymous
	* class's type hierarchy so we can reconstitute it at runtime despite erasure.
	*/
	protected TypeCapture() {
		// Works only from an anonymous direct subclass that carries a concrete type argument.
		this.type = this.resolveSuperclassType();
		this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
		// The type never changes after construction, so the hash is computed once here.
		this.hash = this.type.hashCode();
	}

	/**
	 * Plain classes need no subclass. Example: of(String.class) equals new TypeCapture<String>()
	 * {}.
	 */
	public static <T> TypeCapture<T> of(Class<T> clazz) {
		return new TypeCapture<T>(clazz);
	}

	/**
	 * The result is wildcarded because the type is only known at runtime.
	 */
	public static TypeCapture<?> fromType(Type type) {
		return new TypeCapture(type);
	}

	/**
	 * A raw subclass and an indirect subclass both throw. Only a parameterized direct superclass
	 * of TypeCapture is accepted.
	 */
	private Type resolveSuperclassType() {
		Type thisClassType = getClass().getGenericSuperclass();
		if (thisClassType instanceof ParameterizedType) {
			ParameterizedType pTypeClass = (ParameterizedType) thisClassType;
			if (pTypeClass.getRawType() == TypeCapture.class) {
				// TypeCapture declares one type parameter, so index 0 is the only argument.
				return $Gson$Types.canonicalize(pTypeClass.getActualTypeArguments()[0]);
			}
		} else if (thisClassType == TypeCapture.class) {
			throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
		}

		throw new IllegalStateException("Must only create direct subclasses of TypeToken");
	}

	public final Class<? super T> getRawType() {
		return rawType;
	}

	public final Type getType() {
		return type;
	}

	/**
	* Equality test for the class-type tuples encapsulated by TypeCapture instances.
	*/
	@Override
	public final boolean equals(Object o) {
		// Equality depends only on the captured type, not on the concrete subclass.
		return o instanceof TypeCapture && $Gson$Types.equals(this.type, ((TypeCapture<?>) o).type);
	}

	@Override
	public final int hashCode() {
		return hash;
	}

	@Override
	public final String toString() {
		return $Gson$Types.typeToString(type);
	}

	private TypeCapture(Type type) {
		Objects.requireNonNull(type);
		this.type = $Gson$Types.canonicalize(type);
		rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
		hash = this.type.hashCode();
	}
}
