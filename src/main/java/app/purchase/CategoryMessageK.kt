package app.purchase

class CategoryMessageK(msg: String?) : MessageBase(msg)
