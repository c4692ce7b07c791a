// The README's example: a small library of books. Every answer is computed from the inputs.
import transform from com::mulesoft::connectivity::metadata::Builder

type Book = {title: String, year: Number}

type Failure = {success: Boolean, error: {kind: String, categories: Array<String>}}

type BooksResult = {success: Boolean, value: {items: Array<Book>, nextPage?: {args: Object}}} | Failure

type NewBooksResult = {success: Boolean, value: {items: Array<{value: Book, watermark: Number, identity: String}>,
  nextPage?: {args: Object}}} | Failure

type TitlesResult = {success: Boolean, value: Array<{value: String, label?: String}>} | Failure

type TypeResult = {success: Boolean, value: Object} | Failure

var books = [{title: "Dune", year: 1965}, {title: "Neuromancer", year: 1984}, {title: "Hyperion", year: 1989},
  {title: "Anathem", year: 2008}, {title: "Piranesi", year: 2020}]

fun ok(value) = {success: true, value: value}

// The books from index `from` on, `size` at most.
fun slice(from, size) = if (size == 0 or from >= sizeOf(books)) [] else [books[from]] ++ slice(from + 1, size - 1)

fun booksPage(from, size) = if (from + size >= sizeOf(books)) ok({items: slice(from, size)})
  else ok({items: slice(from, size), nextPage: {args: {from: from + size, size: size}}})

// The books published after a year, one to a page: the watermark is the year.
fun after(year, index) = if (index >= sizeOf(books)) []
  else if (books[index].year > year) [books[index]] ++ after(year, index + 1) else after(year, index + 1)

fun newBooksPage(year) = do {
  var newer = after(year, 0)
  var items = if (isEmpty(newer)) [] else [{value: newer[0], watermark: newer[0].year, identity: newer[0].title}]
  ---
  if (sizeOf(newer) > 1) ok({items: items, nextPage: {args: {after: newer[0].year}}}) else ok({items: items})
}

fun titles(year, index) = if (index >= sizeOf(books)) []
  else if (books[index].year < year) titles(year, index + 1)
  else [{value: books[index].title}] ++ titles(year, index + 1)

var connector = {
  name: "library",
  displayName: "Library",
  testConnection: {
    validate: (connection: Any) -> if (connection.token == "secret") {isValid: true}
      else {isValid: false, message: "Wrong password for " ++ connection.user, error: "UNAUTHORIZED"}
  },
  connections: {
    basic: {connect: (info: {user: String, password: String}) -> {user: info.user, token: info.password}}
  },
  operations: {
    listBooks: {
      name: "listBooks",
      displayName: "List books",
      executor: (parameter: {size: Number}, connection: Any): BooksResult -> booksPage(0, parameter.size),
      nextPage: (args: Object, connection: Any): BooksResult -> booksPage(args.from, args.size)
    }
  },
  triggers: {
    newBooks: {
      name: "newBooks",
      displayName: "New books",
      order: "ASC",
      executor: (parameter: Any, watermark: Number, connection: Any): NewBooksResult -> newBooksPage(watermark),
      nextPage: (args: Object, connection: Any): NewBooksResult -> newBooksPage(args.after),
      initialWatermark: (parameter: {since: Number}, connection: Any) -> parameter.since,
      compareWatermark: (a: Number, b: Number) -> if (a > b) 1 else if (a < b) -1 else 0
    }
  },
  valueProviders: {
    titles: {executor: (parameter: {since: Number}, connection: Any): TitlesResult -> ok(titles(parameter.since, 0))}
  },
  metadataProviders: {
    book: {executor: (parameter: Any, connection: Any): TypeResult -> ok(transform(Book))}
  }
}
