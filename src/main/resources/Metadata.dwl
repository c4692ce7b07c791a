// The shape of a connector that TestConnectorLoader reads. Every function returns a Result, except a
// connection's connect/extensions, a test connection's validate and a trigger's
// initialWatermark/compareWatermark. A paginated element (nextPage present) has a page {items, nextPage?} as value.

type TestConnector = {
  name: String,
  displayName: String,
  description?: String,
  instructions?: String,
  testConnection?: TestConnection,
  connections: {_: Connection},
  operations: {_: Operation},
  triggers?: {_: Trigger},
  valueProviders?: {_: ValueProvider},
  metadataProviders?: {_: MetadataProvider}
}

type Result = {success: Boolean, value: Any} | {success: Boolean, error: Error}

type Error = {kind: String, categories: Array<String>, value: Any, description?: String}

type TestConnection = {validate: (connection: Any) -> {isValid: Boolean, message?: String, error?: String}}

type Connection = {
  connect: (info: Any) -> Any,
  extensions?: (info: Any) -> Array<Object>,
  authentication?: {"type": String},
  testConnection?: TestConnection
}

type Operation = {
  name: String,
  displayName: String,
  instructions?: String,
  executor: (parameter: Any, connection: Any) -> Result,
  nextPage?: (args: Object, connection: Any) -> Result
}

type Trigger = {
  name: String,
  displayName: String,
  instructions?: String,
  order: String,
  executor: (parameter: Any, watermark: Any, connection: Any) -> Result,
  nextPage?: (args: Object, connection: Any) -> Result,
  initialWatermark: (parameter: Any, connection: Any) -> Any,
  compareWatermark: (a: Any, b: Any) -> Number
}

type ValueProvider = {
  executor: (parameter: Any, connection: Any) -> Result,
  nextPage?: (args: Object, connection: Any) -> Result
}

type MetadataProvider = {executor: (parameter: Any, connection: Any) -> Result}
