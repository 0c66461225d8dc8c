package jp.melvalia.rubthelamp.data

/**
 * 読み出しと差し替えができる値
 */
class Variable<T>(var value: T)
