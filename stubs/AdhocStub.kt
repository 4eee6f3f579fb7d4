package stubs

class AdhocStub(server: StubServer)
