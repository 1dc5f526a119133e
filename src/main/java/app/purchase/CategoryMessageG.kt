package app.purchase

class CategoryMessageG(msg: String?) : MessageBase(msg)
