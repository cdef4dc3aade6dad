package provider

typealias Provider<T> = javax.inject.Provider<T>
