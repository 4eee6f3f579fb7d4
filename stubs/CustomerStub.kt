package stubs

class CustomerStub(server: StubServer)
