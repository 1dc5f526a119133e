package app.purchase

class CategoryMessageI(msg: String?) : MessageBase(msg)
