package stubs

class ReceiptStub(server: StubServer)
