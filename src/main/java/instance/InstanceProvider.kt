package instance

typealias InstanceProvider<T> = dagger.internal.InstanceFactory<T>
