package fendevia.base;

/**
 * 占位
 */
class EmptyStub
{
}
