package app.purchase

class CodeMessageL : MessageBase(null)
