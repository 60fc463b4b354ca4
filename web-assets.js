// Copies the web assets from node_modules (npm ci) into the web server's resource folder, under the
// paths the pages name (DataTablesUtil, HlsjsUtil, LightboxUtil, the dashboard template).
// Run by the Maven build (npm run web-assets); the copies are not committed.
'use strict';
const fs = require('fs');
const path = require('path');

const nm = path.join(__dirname, 'node_modules');
const dest = path.join(__dirname, 'app', 'web_server', 'resource', 'default');

function copy(from, to) {
  const src = path.join(nm, from);
  const target = path.join(dest, to);
  fs.mkdirSync(path.dirname(target), { recursive: true });
  fs.cpSync(src, target, { recursive: true });
}

function concat(froms, to) {
  const target = path.join(dest, to);
  fs.mkdirSync(path.dirname(target), { recursive: true });
  fs.writeFileSync(target, froms.map((f) => fs.readFileSync(path.join(nm, f), 'utf8')).join('\n;\n'));
}

// DataTables 2.3.3 as one bundle with jQuery (as the DataTables download builder makes it), its
// Japanese texts, and Scroller 2.4.3
concat(['jquery/dist/jquery.min.js', 'datatables.net/js/dataTables.min.js', 'datatables.net-dt/js/dataTables.dataTables.min.js'],
  'datatables-2.3.3/datatables.min.js');
copy('datatables.net-dt/css/dataTables.dataTables.min.css', 'datatables-2.3.3/datatables.min.css');
copy('datatables.net-plugins/i18n/ja.json', 'datatables-2.3.3/plug-ins/2.3.3/i18n/ja.json');
copy('datatables.net-scroller/js/dataTables.scroller.min.js', 'datatables-2.3.3/scroller-2.4.3/dataTables.scroller.min.js');
copy('datatables.net-scroller-dt/css/scroller.dataTables.min.css', 'datatables-2.3.3/scroller-2.4.3/scroller.dataTables.min.css');
// hls.js
copy('hls.js/dist/hls.min.js', 'hls_js_v1.6.13/hls.min.js');
// lightbox2 (css, images, js)
copy('lightbox2/dist', 'lightbox2-2.12.0');
// jQuery, jsTree, Material Design Lite, Font Awesome
copy('jquery/dist/jquery.min.js', 'jquery-3.7.1/jquery.min.js');
copy('jstree/dist', 'jstree-3.3.17');
copy('material-design-lite/material.min.css', 'mdl-1.3.0/material.min.css');
copy('material-design-lite/material.min.js', 'mdl-1.3.0/material.min.js');
copy('@fortawesome/fontawesome-free/css/all.min.css', 'fontawesome-6.7.2/css/all.min.css');
copy('@fortawesome/fontawesome-free/webfonts', 'fontawesome-6.7.2/webfonts');
console.log('web assets copied to ' + dest);
