package inject

typealias Factory<T> = dagger.internal.Factory<T>
