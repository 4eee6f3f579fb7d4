package stubs

class IncomingStub(server: StubServer)
