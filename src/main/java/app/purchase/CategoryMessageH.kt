package app.purchase

class CategoryMessageH : MessageBase(null)
