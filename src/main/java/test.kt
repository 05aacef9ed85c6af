/**
 * Prints 20, since Float.toInt truncates 20.6 toward zero.
 */
object test {

    @JvmStatic
    fun main(args: Array<String>) {
        print(20.6f.toInt())
    }
}
