// Fills the template from the page's namespace (ns) and shows it.
var jQuery = { preLoadImages: function () {
  for (var i = 0; i < arguments.length; i++) { new Image().src = arguments[i]; }
} };
function lookup(path) {
  return path.split('.').reduce(function (o, k) { return o == null ? o : o[k]; }, ns);
}
document.addEventListener('DOMContentLoaded', function () {
  document.querySelectorAll('[data-field]').forEach(function (n) { n.textContent = lookup(n.dataset.field); });
  document.querySelectorAll('[data-html]').forEach(function (n) { n.innerHTML = lookup(n.dataset.html); });
  document.querySelectorAll('[data-src]').forEach(function (n) { n.src = lookup(n.dataset.src); });
  document.getElementById('content').style.display = 'block';
});
