/*
 * Defines the global CavSelector that the recorder builds in the main frame with
 * {xMaxLevel, yMaxLevel, keyAttrs}: the ancestor depth limit, the sibling/relative search limit
 * and the attribute names preferred in locators.
 */
function CavSelector(options) {
	options = options || {};
	this.xMaxLevel = options.xMaxLevel;
	this.yMaxLevel = options.yMaxLevel;
	this.keyAttrs = options.keyAttrs || [];
}
