// A small shop connector for the interpreter tests: every answer is computed from the inputs.

type Address = {street: String, city: String, zip?: Number}

type Failure = {success: Boolean, error: {kind: String, categories: Array<String>}}

type NotFound = {success: Boolean, error: {kind: "NOT_FOUND", categories: Array<"CLIENT">, value: {id: Number}}}

type ItemResult = {success: Boolean, value: {id: Number, owner: String}} | NotFound

type ItemsResult = {success: Boolean, value: {items: Array<Number>, nextPage?: {args: Object}}} | Failure

type OrdersResult = {success: Boolean, value: {items: Array<{value: String, watermark: Number, identity: String}>,
  nextPage?: {args: Object}}} | Failure

type ColorsResult = {success: Boolean, value: Array<{value: String, label?: String}>} | Failure

type SizesResult = {success: Boolean, value: {items: Array<{value: String, label?: String}>,
  nextPage?: {args: Object}}} | Failure

type TypeResult = {success: Boolean, value: Object} | Failure

var orders = [{id: "o1", at: 10}, {id: "o2", at: 20}, {id: "o3", at: 30}]

fun ok(value) = {success: true, value: value}

fun range(from, to) = if (from > to) [] else [from] ++ range(from + 1, to)

// Items 1 to 5, in pages of the size asked.
fun itemsPage(from, size) =
  if (from + size > 5) {items: range(from, 5)}
  else {items: range(from, from + size - 1), nextPage: {args: {from: from + size, size: size}}}

fun newerThan(watermark, index) =
  if (index >= sizeOf(orders)) []
  else if (orders[index].at > watermark) [orders[index]] ++ newerThan(watermark, index + 1)
  else newerThan(watermark, index + 1)

// One order per page; the next page starts after the order given.
fun ordersPage(watermark) = do {
  var newer = newerThan(watermark, 0)
  var items = if (isEmpty(newer)) [] else [{value: newer[0].id, watermark: newer[0].at, identity: newer[0].id}]
  ---
  if (sizeOf(newer) > 1) ok({items: items, nextPage: {args: {after: newer[0].at}}}) else ok({items: items})
}

var connector = {
  name: "shop",
  displayName: "Shop",
  testConnection: {
    validate: (connection: Any) -> if (connection.token == "secret") {isValid: true}
      else {isValid: false, message: "Bad token for " ++ connection.user, error: "UNAUTHORIZED"}
  },
  connections: {
    basic: {
      connect: (info: {username: String, password: String}) -> {user: info.username, token: info.password},
      extensions: (info: Any) -> [{name: "region", value: info.region}]
    }
  },
  operations: {
    getItem: {
      name: "getItem",
      displayName: "Get item",
      executor: (parameter: {id: Number}, connection: Any): ItemResult ->
        if (parameter.id < 0)
          {success: false, error: {kind: "NOT_FOUND", categories: ["CLIENT"], value: {id: parameter.id},
                                   description: "No item for " ++ connection.user}}
        else if (parameter.id == 0) fail("Item 0 is broken")
        else ok({id: parameter.id, owner: connection.user}
                <~ {raw: ("item of " ++ connection.user) as Binary, mimeType: "text/plain"})
    },
    listItems: {
      name: "listItems",
      displayName: "List items",
      executor: (parameter: {size: Number}, connection: Any): ItemsResult -> ok(itemsPage(1, parameter.size)),
      nextPage: (args: Object, connection: Any): ItemsResult -> ok(itemsPage(args.from, args.size))
    }
  },
  triggers: {
    newOrders: {
      name: "newOrders",
      displayName: "New orders",
      order: "ASC",
      executor: (parameter: Any, watermark: Number, connection: Any): OrdersResult -> ordersPage(watermark),
      nextPage: (args: Object, connection: Any): OrdersResult -> ordersPage(args.after),
      initialWatermark: (parameter: {since: Number}, connection: Any) -> parameter.since,
      compareWatermark: (a: Number, b: Number) -> if (a > b) 1 else if (a < b) -1 else 0
    }
  },
  valueProviders: {
    colors: {
      executor: (parameter: Any, connection: Any): ColorsResult ->
        ok([{value: "r", label: "Red"}, {value: "g", label: "Green"}])
    },
    sizes: {
      executor: (parameter: Any, connection: Any): SizesResult ->
        ok({items: [{value: "s", label: "Small"}], nextPage: {args: {after: "Small"}}}),
      nextPage: (args: Object, connection: Any): SizesResult ->
        ok({items: [{value: "l", label: "Larger than " ++ args.after}]})
    }
  },
  metadataProviders: {
    order: {
      executor: (parameter: {name: String}, connection: Any): TypeResult ->
        ok({type: "Object", name: parameter.name, fields: [
          {name: {localName: "id"}, value: {type: "String"}, required: true, repeated: false,
            annotations: {label: "Order number"}},
          {name: {localName: "shipTo"}, value: {type: "ExtendedObject", name: "Address",
            typeReference: "shop::Connector::Address", customFields: []}, required: false, repeated: false}
        ]})
    }
  }
}
