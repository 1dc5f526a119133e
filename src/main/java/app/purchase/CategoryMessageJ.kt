package app.purchase

class CategoryMessageJ(msg: String?) : MessageBase(msg)
