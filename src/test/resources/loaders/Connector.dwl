// A connector with every section, read by LanguageModelLoaderTest.
import * from com::mulesoft::connectivity::Metadata

type Account = {
  country: String,
  city: @ValueProvider(value = {name: "cities", arguments: {country: "country"}}) String
}

type Failure = {success: Boolean, error: {kind: String, categories: Array<String>}}

type Missing = {success: Boolean, error: {kind: "MISSING", categories: Array<"CLIENT" | "DATA">, value: {id: String}}}

type GetResult = {success: Boolean, value: @MetadataProvider(value = {name: "accountType"}) Object} | Missing

type ListResult = {success: Boolean, value: {items: Array<Account>, nextPage?: {args: Object}}} | Failure

type TriggerResult = {success: Boolean, value: {items: Array<{value: Account, watermark: Number, identity: String}>}} | Failure

type TypeResult = {success: Boolean, value: Object} | Failure

type CitiesResult = {success: Boolean, value: Array<{value: String, label?: String}>} | Failure

// An object that is no connector: loadModule passes over it.
var sample: Account = {country: "FR", city: "Paris"}

var connector = {
  name: "accounts",
  displayName: "Accounts",
  instructions: "Reads accounts.",
  testConnection: {validate: (connection: Any) -> {isValid: true}},
  connections: {
    basic: {connect: (info: {user: String}) -> info, authentication: {"type": "basic"}},
    token: {
      connect: (info: {token: String}) -> info,
      extensions: (info: Any) -> [],
      testConnection: {validate: (connection: Any) -> {isValid: false}}
    }
  },
  operations: {
    getAccount: {
      name: "getAccount",
      displayName: "Get account",
      executor: (parameter: Account, connection: Any): GetResult -> {success: true, value: sample}
    },
    listAccounts: {
      name: "listAccounts",
      displayName: "List accounts",
      instructions: "Pages through accounts.",
      executor: (parameter: {size: Number}, connection: Any): ListResult -> {success: true, value: {items: []}},
      nextPage: (args: Object, connection: Any): ListResult -> {success: true, value: {items: []}}
    }
  },
  triggers: {
    newAccounts: {
      name: "newAccounts",
      displayName: "New accounts",
      order: "ASC",
      executor: (parameter: {since: Number}, watermark: Number, connection: Any): TriggerResult -> {success: true, value: {items: []}},
      initialWatermark: (parameter: Any, connection: Any) -> 0,
      compareWatermark: (a: Number, b: Number) -> 0
    }
  },
  valueProviders: {
    cities: {executor: (parameter: {country: String}, connection: Any): CitiesResult -> {success: true, value: []}}
  },
  metadataProviders: {
    accountType: {executor: (parameter: Any, connection: Any): TypeResult -> {success: true, value: {}}}
  }
}
