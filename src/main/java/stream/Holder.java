package stream;

/**
 * Hands one value to a consumer, if there is a value.
 */
public final class Holder<T> {

    public interface Consumer<T> {
        void accept(T value);
    }

    private final T value;

    private Holder(T value) {
        this.value = value;
    }

    public static <T> Holder<T> just(T value) {
        return new Holder<>(value);
    }

    public void subscribe(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
