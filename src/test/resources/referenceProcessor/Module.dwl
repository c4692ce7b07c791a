// Operations read by ReferenceAnnotationProcessorTest: three top-level vars and two fields of the var operations.
import * from com::mulesoft::connectivity::Metadata

type Result = {success: Boolean, value: Any}

@OperationElement()
var getAccounts = {name: "getAccounts", displayName: "Get accounts", executor: (parameter: Any, connection: Any): Result -> {success: true, value: []}}

@OperationElement()
var getAccountsPaginated = {
  name: "getAccountsPaginated",
  displayName: "Get accounts paginated",
  executor: (parameter: Any, connection: Any): Result -> {success: true, value: {items: []}},
  nextPage: (args: Object, connection: Any): Result -> {success: true, value: {items: []}}
}

@OperationElement()
var operationElement = {name: "operationElement", displayName: "Operation element", executor: (parameter: Any, connection: Any): Result -> {success: true, value: true}}

var operations = {
  @OperationElement()
  operationValue: {name: "operationValue", displayName: "Operation value", executor: (parameter: Any, connection: Any): Result -> {success: true, value: "value"}},
  @OperationElement()
  operationRef: getAccounts
}
